/*
 * Runs the app's login screens against a StubServer started per test, with the build settings,
 * MucSdk and MopSdk all pointed at its port. Setup edits the mucApi and mdmApi properties held by
 * BuildConfigHelper through reflection and resets MucSdk's static state. It then initialises
 * MucSdk and registers an auth listener that records each logged-in uid in heard, which most tests
 * wait on. Every activity opened through open is kept in screens and run down in teardown before
 * the server stops. Dialog text is read through shownMessage, and waitFor polls with looper idles
 * for about 6 s.
 */
package com.drarezo.egxt.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.branoro.bean.ConfigBean;
import com.drarezo.egxt.LoginTestApplication;
import com.drarezo.egxt.R;
import com.drarezo.egxt.wxapi.WXEntryActivity;
import com.drarezo.muc.api.MucOption;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.callback.MucAuthListener;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.muc.core.MucCoreImpl;
import com.drarezo.mop.api.MopSdk;
import com.drarezo.start.activity.DomainConfigActivity;
import com.drarezo.start.activity.LoginActivity;
import com.drarezo.start.fragment.DeviceBindFragment;
import com.drarezo.start.fragment.LanguageFragment;
import com.drarezo.util.BuildConfigHelper;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/**
 * The login screen against the login server's stand-in: tenant domain, password login with the
 * device binding, its refusals, WeChat login, and the language.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginTestApplication.class)
public class LoginFragmentTest {
    /**
     * Gives the server a new data folder for each test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private StubServer server;
    private Application app;
    private MucOption option;
    /**
     * Controllers of the opened activities, kept so teardown can pause, stop and destroy them in
     * the order they were opened.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /** what the application's auth callback heard */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void startServerAndSdks() throws Exception {
        System.setProperty("im.msgPort", "0");
        server = StubServer.start(0, temp.newFolder());
        // The base URL carries this run's port, and each service gets its own path under it: muc,
        // mdm and mop.
        String base = "http://localhost:" + server.httpPort() + "/";
        app = RuntimeEnvironment.getApplication();
        // the app's build settings, pointed at this run's port
        Method config = BuildConfigHelper.Companion.getClass().getDeclaredMethod("getConfig");
        config.setAccessible(true);
        Properties settings = (Properties) config.invoke(BuildConfigHelper.Companion);
        settings.setProperty("mucApi", base + "muc/");
        settings.setProperty("mdmApi", base + "mdm/");
        // the login SDK's singletons outlive a test's application
        for (String name : new String[]{"mucCore", "mucSdk", "mucAuthListeners"}) {
            Field field = MucSdk.class.getDeclaredField(name);
            field.setAccessible(true);
            // mucAuthListeners is replaced by a new empty list, dropping listeners registered in
            // earlier tests, while the other two fields are set to null.
            field.set(null, name.equals("mucAuthListeners") ? new ArrayList<>() : null);
        }
        option = new MucOption();
        option.appKey = BuildConfigHelper.Companion.appKey();
        option.host = BuildConfigHelper.Companion.mucApi();
        MucSdk.init(app, option);
        // Records only the uid of each successful login. Failures and logouts are ignored, so
        // refused logins leave heard empty.
        MucSdk.regAuthCallback(new MucAuthListener() {
            @Override
            public void onLoginSuccess(LoginInfo loginInfo) {
                heard.add(loginInfo.getUserInfo().getUid());
            }

            @Override
            public void onLoginFail(Throwable e) {
            }

            @Override
            public void onLogout() {
            }
        }, null);
        // MopSdk gets the same app key and its own path on the server.
        MopSdk.init(app, base + "mop/", option.appKey);
    }

    @After
    public void stop() {
        // Each opened activity goes through pause, stop and destroy before the server stops.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        server.stop();
    }

    /**
     * Builds and sets up the activity, keeps its controller for teardown, and idles so work posted
     * during creation has run before the caller looks at it.
     */
    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        idle();
        return screen.get();
    }

    /**
     * The login form is the fragment at login_layout inside LoginActivity.
     */
    private LoginFragment loginScreen() {
        LoginActivity activity = open(LoginActivity.class, new Intent(app, LoginActivity.class));
        return (LoginFragment) activity.getSupportFragmentManager().findFragmentById(R.id.login_layout);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 300 times, 20 ms apart, idling the looper each time. The final assert fails the
     * test if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The message of the dialog in front, or null. */
    private static String shownMessage() {
        // Idles first, so a dialog posted by the last click is already showing when it is read.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog without an android.R.id.message view also gives null.
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private void type(LoginFragment login, String user, String password) {
        // Sets the fragment's fields directly, with no key events.
        login.usernameET.setText(user);
        login.passwordET.setText(password);
    }

    @Test
    public void loginWaitsForTheDomainWhichIsSentWithTheAccount() throws Exception {
        LoginFragment login = loginScreen();
        type(login, "alice", "alice-pw");
        // With no domain configured yet, the button shows the config prompt instead of logging in.
        login.loginBtn.performClick();
        assertEquals(app.getString(R.string.config_msg), shownMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The prompt's positive button starts DomainConfigActivity, which is opened next from that
        // very intent.
        Intent next = shadowOf(login.getActivity()).getNextStartedActivity();
        assertEquals(DomainConfigActivity.class.getName(), next.getComponent().getClassName());

        DomainConfigActivity config = open(DomainConfigActivity.class, next);
        // The spaces around the domain are trimmed on save. The account later reads
        // "alice^drarezo" with no spaces.
        config.configET.setText(" drarezo ");
        config.saveBtn.performClick();
        idle();
        // Saving finishes the domain screen and marks the domain as configured.
        assertTrue(config.isFinishing());
        assertTrue(DomainConfigActivity.hasConfigured());

        // clickLogin runs on the same fragment, now that a domain is set.
        login.clickLogin();
        waitFor(() -> heard.contains("alice"));
        // The account is the user name, a caret and the saved domain. The same value is kept as
        // the last login page user name.
        assertEquals("alice^drarezo", MucSdk.getInstance().lastAccount());
        assertEquals("alice^drarezo", ConfigBean.getInstance().get("sys_last_login_page_username"));
    }

    @Test
    public void passwordLoginBindsTheDeviceAndStoresTheLogin() throws Exception {
        // Setting the domain directly in ConfigBean skips the domain prompt.
        ConfigBean.getInstance().config("config_username_domain", "drarezo");
        LoginFragment login = loginScreen();
        type(login, "bob", "bob-pw");
        login.loginBtn.performClick();
        DeviceBindFragment bind = login.deviceBindFragment;
        // Both must hold at once: the bind fragment shows exactly one dialog child, and the
        // listener has heard bob.
        waitFor(() -> bind.getChildFragmentManager().getFragments().size() == 1 && heard.contains("bob"));
        // Although the listener fired, a new MucCoreImpl reads no stored login yet. Storing waits
        // for the binding to be accepted.
        assertNull(new MucCoreImpl(app, option).getLoginInfo());

        DeviceBindFragment.BindDialogFragment agree = (DeviceBindFragment.BindDialogFragment) bind.getChildFragmentManager().getFragments().get(0);
        ((AlertDialog) agree.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting the binding finishes the login screen.
        waitFor(() -> login.getActivity().isFinishing());
        // A new MucCoreImpl reads the login back, with bob's empId E002.
        LoginInfo stored = new MucCoreImpl(app, option).getLoginInfo();
        assertEquals("E002", stored.getUserInfo().getEmpId());
        assertTrue(MucSdk.canLogin());

        // the device is bound now: the next login goes straight through
        LoginFragment again = loginScreen();
        type(again, "bob", "bob-pw");
        // The second screen starts empty, so the fields are set again before the direct
        // clickLogin.
        again.clickLogin();
        waitFor(() -> again.getActivity().isFinishing());
        // No binding dialog was added for the already bound device.
        assertTrue(again.deviceBindFragment.getChildFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void refusedLoginsTellWhy() throws Exception {
        ConfigBean.getInstance().config("config_username_domain", "drarezo");
        LoginFragment login = loginScreen();
        // A user name of only a space counts as empty. This check and the next answer at once, so
        // no waitFor is needed.
        type(login, " ", "alice-pw");
        login.clickLogin();
        assertEquals(app.getString(R.string.login_username_cannot_be_empty), shownMessage());
        // The password "a b c" gets the too-short message.
        type(login, "alice", "a b c");
        login.clickLogin();
        assertEquals(app.getString(R.string.login_password_short), shownMessage());
        // The right user with another user's password gets the server's wrong-password message, so
        // this one needs waitFor.
        type(login, "alice", "bob-pw");
        login.clickLogin();
        waitFor(() -> app.getString(R.string.p_start_password_error).equals(shownMessage()));
        // An account unknown to the server gets the wrong-username message.
        type(login, "dave", "dave-pw");
        login.clickLogin();
        waitFor(() -> app.getString(R.string.p_start_username_error).equals(shownMessage()));
        // None of the refused attempts reached onLoginSuccess.
        assertTrue(heard.isEmpty());
    }

    @Test
    public void wechatAnswersWithACodeThatLogsIn() throws Exception {
        // WeChat is installed, signed with its certificate, which the SDK checks
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // The signature is built from the text wechatCertificate finds in the SDK's own class, so
        // the SDK's check compares against its own value.
        wechat.signatures = new Signature[]{new Signature(wechatCertificate())};
        shadowOf(app.getPackageManager()).installPackage(wechat);
        LoginFragment login = loginScreen();
        // The button starts an activity in WeChat's package, carrying the login scope and the app
        // id in the SDK's extras.
        login.wechatLoginBtn.performClick();
        Intent request = shadowOf(login.getActivity()).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        assertEquals(app.getString(R.string.wechat_login_scope), request.getStringExtra("_wxapi_sendauth_req_scope"));
        // with the app id the app ships
        assertEquals("weixin://sendreq?appid=" + BuildConfigHelper.Companion.weixinAppId(), request.getStringExtra("_mmessage_content"));
        assertFalse(BuildConfigHelper.Companion.weixinAppId().isEmpty());

        // WeChat answers through the SDK's channel into <package>.wxapi.WXEntryActivity
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // The test then expects this code to end in a login as alice with empId E001.
        resp.code = "wx-alice";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = new android.os.Bundle();
        resp.toBundle(args.bundle);
        // send starts the app's WXEntryActivity. The started intent is taken from the
        // application's shadow.
        MMessageActV2.send(app, args);
        // The token extra is added to the captured intent before it is opened.
        Intent answer = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        WXEntryActivity entry = open(WXEntryActivity.class, answer);
        // The entry activity finishes as soon as it has handled the answer. The login completes
        // later, hence the wait.
        assertTrue(entry.isFinishing());
        waitFor(() -> heard.contains("alice"));
        assertEquals("E001", MucSdk.empId());
    }

    @Test
    public void chosenLanguageIsKeptAppliedAndTheScreenRebuiltWithWhatWasTyped() {
        LoginFragment login = loginScreen();
        type(login, "alice", "alice-pw");
        // Opens the LanguageFragment sheet, which is found by its class name used as the tag.
        login.languageLayout.performClick();
        idle();
        LanguageFragment sheet = (LanguageFragment) login.getFragmentManager().findFragmentByTag(LanguageFragment.class.getName());
        // Choosing Japanese stores ja_JP as sys_language and makes Locale.JAPAN the app's first
        // locale.
        sheet.getDialog().findViewById(R.id.language_jp).performClick();
        idle();
        assertEquals("ja_JP", ConfigBean.getInstance().get("sys_language"));
        assertEquals(Locale.JAPAN, app.getResources().getConfiguration().getLocales().get(0));
        // The login screen is started again with the typed user name in the user extra, while the
        // old one finishes.
        Intent rebuilt = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), rebuilt.getComponent().getClassName());
        assertEquals("alice", rebuilt.getStringExtra("user"));
        assertTrue(login.getActivity().isFinishing());
    }

    /** WeChat's signing certificate as the SDK knows it. */
    private static String wechatCertificate() throws Exception {
        // Reads the SDK's class bytes as ISO-8859-1, one char per byte, and takes the first run of
        // lowercase hex digits that begins with the fixed prefix. The assert fails the test if
        // there is none.
        try (InputStream in = IWXAPI.class.getResourceAsStream("/com/tencent/mm/opensdk/openapi/WXApiImplComm.class")) {
            Matcher cert = Pattern.compile("308202eb[0-9a-f]+").matcher(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
            assertTrue(cert.find());
            return cert.group();
        }
    }
}
