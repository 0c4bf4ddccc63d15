/*
 * Each getter asks BuildConfigHelper again on every call, with nothing cached here, and the
 * private constructor keeps the class static-only.
 */
package com.drarezo;

import com.drarezo.util.BuildConfigHelper;

/**
 * The app's WeChat Pay account, from the build settings (assets/build_config.properties).
 */
public final class PaySDK {

    private PaySDK() {
    }

    public static String getWeixin_appid() {
        return BuildConfigHelper.Companion.weixinAppId();
    }

    public static String getWeixin_appsecret() {
        return BuildConfigHelper.Companion.weixinAppSecret();
    }

    public static String getWeixin_partner_id() {
        return BuildConfigHelper.Companion.weixinPartnerId();
    }
}
