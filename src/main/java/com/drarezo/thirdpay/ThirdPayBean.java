/*
 * Starts WeChat Pay requests through the WeChat open SDK from one eagerly created singleton. init
 * stores the context, builds the IWXAPI handle and reads the app ID, secret and merchant ID from
 * PaySDK. The instance wxPay(prepayId) then fills and signs a PayReq from those fields and sends
 * it on that handle, so init must run first. The static wxPay needs no init: it takes a request
 * already signed elsewhere and sends it on a handle it creates itself.
 */
package com.drarezo.thirdpay;

import android.content.Context;
import android.text.TextUtils;

import com.drarezo.PaySDK;
import com.drarezo.wechat.Constants;
import com.branoro.commonui.CommonApplication;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class ThirdPayBean {
    /**
     * Created when the class loads, so every getInstance call returns this same object.
     */
    private static ThirdPayBean thirdPayBean = new ThirdPayBean();

    /** 微信分配的AppID **/
    private String  wxAppID;
    /** 微信分配的AppSecret **/
    private String  wxAppSecret;
    /** 商户ID **/
    private String  wxPartnerId;
    private IWXAPI  msgApi;
    /**
     * Set by init and read by the getString helpers; it stays null until init has run.
     */
    private Context context;

    private ThirdPayBean() {

    }

    public static ThirdPayBean getInstance() {
        return thirdPayBean;
    }

    public IWXAPI getMsgApi() {
        return msgApi;
    }

    /**
     * Looks up a string resource by name in the app package and returns null when no such resource
     * exists or the lookup throws.
     */
    private String getString(String resName) {
        try {
            int id = context.getResources()
                    .getIdentifier(resName, "string", context.getPackageName());
            if (id != 0) {
                return context.getString(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String getString(Context context, String resName) {
        try {
            int id = context.getResources()
                    .getIdentifier(resName, "string", context.getPackageName());
            if (id != 0) {
                return context.getString(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The handle is built with Constants.APP_ID, while registerApp uses the PaySDK ID.
     * Registration is skipped when either the ID or the secret is empty, though the handle is
     * still kept.
     */
    public void init( Context context) {
        this.context = context;
        msgApi = WXAPIFactory
                .createWXAPI(context, Constants.APP_ID, false);
        wxAppID = PaySDK.getWeixin_appid();
        wxAppSecret = PaySDK.getWeixin_appsecret();
        wxPartnerId = PaySDK.getWeixin_partner_id();

        if (!TextUtils.isEmpty(wxAppID) && !TextUtils.isEmpty(wxAppSecret)) {
            // 将应用的appId注册到微信
            msgApi.registerApp(wxAppID);
        }
    }


    /**
     * Every field arrives prepared by the caller, including the signature, so nothing is computed
     * here.
     */
    public static void wxPay(String appId, String prepayId, String partnerId, String packageValue,
            String nonceStr, String timeStamp, String sign) {
        PayReq request = new PayReq();
        //设置APP_ID
        com.drarezo.wechat.Constants.APP_ID = appId;

        request.appId = appId;
        request.prepayId = prepayId;
        request.partnerId = partnerId;
        request.packageValue = packageValue;
        request.nonceStr = nonceStr;
        request.timeStamp = timeStamp;
        request.sign = sign;

        IWXAPI msgApi = WXAPIFactory
                .createWXAPI(CommonApplication.getAppContext(), com.drarezo.wechat.Constants.APP_ID,
                        false);

        String wxAppSecret = PaySDK.getWeixin_appsecret();
        // Registration depends on PaySDK's secret being configured even though the secret itself
        // is never used here.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(wxAppSecret)) {
            // 将应用的appId注册到微信
            msgApi.registerApp(appId);
        }

        msgApi.sendReq(request);
    }

    /**
     * 微信支付
     */
    public void wxPay( String prepayId) {
        // Relies on init having set msgApi and wxAppSecret, which are used with no null check.
        PayReq request = new PayReq();
        request.appId = wxAppID;
        request.partnerId = wxPartnerId;
        request.prepayId = prepayId;
        request.packageValue = "Sign=WXPay";
        request.nonceStr = getRandomStr();
        // The timestamp is in whole seconds, for example 1700000000123 ms becomes "1700000000".
        request.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

        // TreeMap orders the keys by case-sensitive string order, giving appId, nonceStr,
        // packageValue, partnerId, timeStamp.
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("appId", request.appId);
        treeMap.put("partnerId", request.partnerId);
        treeMap.put("packageValue", request.packageValue);
        treeMap.put("nonceStr", request.nonceStr);
        treeMap.put("timeStamp", request.timeStamp);

        Set<String> keySet = treeMap.keySet();
        Iterator<String> iterator = keySet.iterator();
        StringBuilder stringBuilder = new StringBuilder();
        while (iterator.hasNext()) {
            String key = iterator.next();
            stringBuilder.append(key);
            stringBuilder.append("=").append(treeMap.get(key));
            stringBuilder.append("&");
        }
        // This produces
        // "appId=A&nonceStr=N&packageValue=Sign=WXPay&partnerId=P&timeStamp=T&key=SECRET".
        stringBuilder.append("key=").append(wxAppSecret);
        // The secret is both the appended key and the HMAC key, and the result is uppercased
        // before it is sent.
        request.sign = ThirdPayHelper.HMACSHA256(stringBuilder
                .toString()
                .getBytes(), wxAppSecret.getBytes())
                .toUpperCase(Locale.CHINA);
        msgApi.sendReq(request);
    }

    /**
     * 微信随机字符串
     */
    private String getRandomStr() {
        // A UUID string without its four dashes is 32 hex characters long.
        String randomStr = UUID.randomUUID().toString().replaceAll("-", "");
        if (randomStr.length() > 32) {
            randomStr = randomStr.substring(0, 31);
        }
        return randomStr;
    }

    public String getWxAppID() {
        return wxAppID;
    }

    public String getWxAppSecret() {
        return wxAppSecret;
    }

    /**
     * 支付宝支付
     */
    public void alipay() {
    }

}
