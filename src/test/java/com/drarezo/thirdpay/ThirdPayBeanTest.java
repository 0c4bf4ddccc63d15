/*
 * Robolectric test that a WeChat pay request is signed and sent to WeChat's pay entry screen.
 * WeChat is not installed under Robolectric, so the test installs a package that has WeChat's
 * name, a signature taken from the SDK's own class, and meta-data naming a pay entry class. It
 * then checks the intent sent and rebuilds the request's HMAC-SHA256 signature on its own.
 */
package com.drarezo.thirdpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.branoro.StartTestApplication;
import com.drarezo.util.BuildConfigHelper;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestApplication.class)
public class ThirdPayBeanTest {

    /** With the WeChat account the app ships (placeholders until a release puts its own). */
    @Test
    public void signsThePayRequestAndSendsItToWeChat() throws Exception {
        String appId = BuildConfigHelper.Companion.weixinAppId();
        String secret = BuildConfigHelper.Companion.weixinAppSecret();
        String partnerId = BuildConfigHelper.Companion.weixinPartnerId();
        // All three account values must be non-empty.
        assertFalse(appId.isEmpty() || secret.isEmpty() || partnerId.isEmpty());
        Application app = RuntimeEnvironment.getApplication();
        // WeChat, signed as the SDK expects, naming its pay screen
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.pay.PayEntry");
        // The signature is the certificate embedded in the SDK, so the SDK's signature check of
        // the installed package passes.
        wechat.signatures = new Signature[]{new Signature(wechatCertificate())};
        shadowOf(app.getPackageManager()).installPackage(wechat);

        ThirdPayBean.getInstance().init(app);
        ThirdPayBean.getInstance().wxPay("wx-prepay-1");

        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm.pay.PayEntry", sent.getComponent().getClassName());
        PayReq request = new PayReq();
        // fromBundle reads the intent extras back into a PayReq, so each field can be checked.
        request.fromBundle(sent.getExtras());
        assertEquals(appId, request.appId);
        assertEquals(partnerId, request.partnerId);
        assertEquals("wx-prepay-1", request.prepayId);
        assertEquals("Sign=WXPay", request.packageValue);
        assertEquals(32, request.nonceStr.length());
        // The timestamp is in seconds and must be within 60 s of now.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(request.timeStamp)) < 60);
        // The fields are joined with & in alphabetical key order, and the secret is added last as
        // key=.
        String signed = "appId=" + appId + "&nonceStr=" + request.nonceStr + "&packageValue=Sign=WXPay"
                + "&partnerId=" + partnerId + "&timeStamp=" + request.timeStamp + "&key=" + secret;
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(signed.getBytes(StandardCharsets.UTF_8))) {
            // Two uppercase hex digits per byte, so the 32-byte MAC becomes 64 characters.
            hex.append(String.format("%02X", b));
        }
        assertEquals(hex.toString(), request.sign);
    }

    private static String wechatCertificate() throws Exception {
        try (InputStream in = IWXAPI.class.getResourceAsStream("/com/tencent/mm/opensdk/openapi/WXApiImplComm.class")) {
            // ISO-8859-1 maps each byte to one character, so the hex text stored in the class file
            // can be searched; the match runs from the fixed prefix to the last hex digit that
            // follows it.
            Matcher cert = Pattern.compile("308202eb[0-9a-f]+").matcher(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
            assertTrue(cert.find());
            return cert.group();
        }
    }
}
