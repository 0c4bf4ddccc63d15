package com.drarezo.thirdpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.branoro.commonui.UtilTestApplication;
import com.drarezo.util.BuildConfigHelper;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
@Config(application = UtilTestApplication.class)
public class ThirdPayBeanTest {

    private Properties settings;

    @Before
    public void account() throws Exception {
        Method config = BuildConfigHelper.Companion.getClass().getDeclaredMethod("getConfig");
        config.setAccessible(true);
        settings = (Properties) config.invoke(BuildConfigHelper.Companion);
        settings.setProperty("weixinAppId", "wx5e1f00d1a2b3c4d5");
        settings.setProperty("weixinAppSecret", "s3cret");
        settings.setProperty("weixinPartnerId", "1900000109");
    }

    @After
    public void noAccount() {
        for (String key : new String[]{"weixinAppId", "weixinAppSecret", "weixinPartnerId"}) {
            settings.setProperty(key, "");
        }
    }

    @Test
    public void signsThePayRequestAndSendsItToWeChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // WeChat, signed as the SDK expects, naming its pay screen
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.pay.PayEntry");
        wechat.signatures = new Signature[]{new Signature(wechatCertificate())};
        shadowOf(app.getPackageManager()).installPackage(wechat);

        ThirdPayBean.getInstance().init(app);
        ThirdPayBean.getInstance().wxPay("wx-prepay-1");

        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm.pay.PayEntry", sent.getComponent().getClassName());
        PayReq request = new PayReq();
        request.fromBundle(sent.getExtras());
        assertEquals("wx5e1f00d1a2b3c4d5", request.appId);
        assertEquals("1900000109", request.partnerId);
        assertEquals("wx-prepay-1", request.prepayId);
        assertEquals("Sign=WXPay", request.packageValue);
        assertEquals(32, request.nonceStr.length());
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(request.timeStamp)) < 60);
        String signed = "appId=wx5e1f00d1a2b3c4d5&nonceStr=" + request.nonceStr + "&packageValue=Sign=WXPay"
                + "&partnerId=1900000109&timeStamp=" + request.timeStamp + "&key=s3cret";
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("s3cret".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(signed.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        assertEquals(hex.toString(), request.sign);
    }

    private static String wechatCertificate() throws Exception {
        try (InputStream in = IWXAPI.class.getResourceAsStream("/com/tencent/mm/opensdk/openapi/WXApiImplComm.class")) {
            Matcher cert = Pattern.compile("308202eb[0-9a-f]+").matcher(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
            assertTrue(cert.find());
            return cert.group();
        }
    }
}
