/*
 * Robolectric tests of the remaining login screens: the login choice, the server setting of a
 * proof-of-concept build, and the former login screen. open() runs a screen through its full
 * lifecycle and then drains the main looper, so work the screen posts while starting is already
 * done. waitFor covers results from background network calls: it keeps draining the looper until a
 * condition holds or time runs out. The former login screen logs in against a StubServer, after
 * the MAM SDK has been rebuilt to point at it.
 */
package com.drarezo.start.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.TestConnectApplication;
import com.branoro.bean.ConfigBean;
import com.drarezo.egxt.R;
import com.drarezo.mam.MamSdkTest;
import com.drarezo.mam.MamSdk;
import com.drarezo.start.bean.PocBean;
import com.livedetect.LiveDetectActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The other login screens: the login choice (password, other account, face, language), the
 * server setting of a proof-of-concept build, and the former login screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestConnectApplication.class)
public class LoginScreensTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start, resume and visible; a null intent is accepted, and the
        // screen then gets Robolectric's default one.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round drains the main looper and then sleeps 20 ms, at most 300 rounds (about 6 s);
        // the final assert turns a timeout into a failure instead of a hang.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theChoiceScreenOffersEachLogin() {
        LoginSelectActivity select = open(LoginSelectActivity.class, null);
        select.tvPwdLogin.performClick();
        Intent login = shadowOf(select).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        TextView user = open(LoginActivity.class, login).findViewById(R.id.login_username_et);
        // The password screen opened from the choice screen comes prefilled with the user
        // "apptest1001".
        assertEquals("apptest1001", user.getText().toString());
        select.tvOtherLogin.performClick();
        // Other-account login hands a single space as the "user" extra.
        assertEquals(" ", shadowOf(select).getNextStartedActivity().getStringExtra("user"));

        // the face is checked by the live-detection screen, here its stand-in: the time runs out
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The camera permission is granted first, so the face click goes on to the live-detection
        // screen.
        select.tvFaceLogin.performClick();
        idle();
        Intent detect = shadowOf(select).getNextStartedActivityForResult().intent;
        LiveDetectActivity detector = open(LiveDetectActivity.class, detect);
        // Five seconds of looper time pass, so the detector's time runs out and it finishes with a
        // result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(detector.isFinishing());
        // Robolectric does not pass that result back by itself, so the detector's code and intent
        // are handed to the choice screen here.
        shadowOf(select).receiveResult(detect, shadowOf(detector).getResultCode(), shadowOf(detector).getResultIntent());
        idle();
        assertEquals(app.getString(R.string.login_select_face_faile_text),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        select.tvLanguage.performClick();
        idle();
        ViewGroup sheet = ShadowDialog.getLatestDialog().findViewById(android.support.design.R.id.design_bottom_sheet);
        ((ViewGroup) sheet.getChildAt(0)).getChildAt(2).performClick();
        assertEquals("ja_JP", ConfigBean.getInstance().get("sys_language"));
        assertTrue(select.isFinishing());
    }

    @Test
    public void thePocSettingKeepsTheServerItIsGiven() {
        PocSettingActivity poc = open(PocSettingActivity.class, null);
        // An empty host is rejected with a toast, and the screen stays open.
        poc.setBtn.performClick();
        idle();
        assertEquals(app.getString(R.string.p_start_poc_host), ShadowToast.getTextOfLatestToast());
        assertFalse(poc.isFinishing());

        // The spaces around the host are trimmed before it is stored, as the next assertions show.
        poc.hostET.setText(" poc.example.net ");
        poc.msgPortET.setText("5222");
        poc.setBtn.performClick();
        assertTrue(poc.isFinishing());
        assertEquals("poc.example.net", ConfigBean.getInstance().get(PocBean.KEY_HOST));
        // A new screen shows the port again, so the setting was stored and not just kept on the
        // closed screen.
        PocSettingActivity again = open(PocSettingActivity.class, null);
        assertEquals("5222", again.msgPortET.getText().toString());
    }

    @Test
    public void theFormerLoginScreenLogsInToTheAppStore() throws Exception {
        StubServer server = StubServer.start(0, temp.newFolder());
        try {
            // Clears the MAM SDK singletons, so this init with the stub URL takes effect instead
            // of state left by an earlier test.
            MamSdkTest.forgetSingletons();
            String mam = "http://localhost:" + server.httpPort() + "/mam/";
            MamSdk.builder().context(app).appKey("egxt").defaultMamUrl(mam).mamApi(mam).init();
            LoginActivityBak login = open(LoginActivityBak.class, null);
            login.login_username_et.setText("bob");
            // bob with alice's password fails: only a toast appears, and the screen stays open.
            login.login_password_et.setText("alice-pw");
            login.login.performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertFalse(login.isFinishing());

            login.login_password_et.setText("bob-pw");
            login.login.performClick();
            // With bob's own password the screen finishes with RESULT_OK.
            waitFor(login::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        } finally {
            // In finally, so the server stops even when an assertion fails.
            server.stop();
        }
    }
}
