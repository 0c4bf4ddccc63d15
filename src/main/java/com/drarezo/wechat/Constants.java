package com.drarezo.wechat;

import com.drarezo.util.BuildConfigHelper;

public final class Constants {
    /** The app's WeChat AppID: the build setting's, until a payment names another. */
    public static String APP_ID = BuildConfigHelper.Companion.weixinAppId();

    private Constants() {
    }
}
