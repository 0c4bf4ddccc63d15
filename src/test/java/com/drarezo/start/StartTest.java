/*
 * Robolectric tests of app start-up, run on StartTestApplication and read back through it as a
 * ConnectApplication. The splash screen sends the user to the login screen when no login is
 * stored, and to MainWebActivity when one is. Inner screens started cold go back to the splash,
 * the bridge passes its tab on to the main screen, and an uncaught auth failure opens the login
 * screen. Tests that need a login call storedLogin, which starts a local StubServer, points the
 * MUC SDK at it and logs alice in. The @After method stops that server. Every test reaches the
 * screens through splash(), which runs the splash until it has moved on.
 */
package com.drarezo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.branoro.ConnectApplication;
import com.branoro.StartTestApplication;
import com.branoro.Wrap;
import com.drarezo.im.api.MIMClient;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.main.activity.MainBridgeActivity;
import com.drarezo.main.activity.MainWebActivity;
import com.drarezo.matisse.MatisseSDK;
import com.drarezo.me.activity.SettingActivity;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.error.MucAuthException;
import com.drarezo.session.activity.GroupActivity;
import com.drarezo.start.activity.LoginActivity;
import com.drarezo.start.activity.SplashActivity;
import com.drarezo.egxt.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestApplication.class)
public class StartTest {

    /**
     * Gives each test's StubServer a fresh directory, which JUnit deletes after the test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Set only by storedLogin, so it stays null in tests that never log in; that is why stopServer
     * checks for null.
     */
    private StubServer server;

    private static ConnectApplication app() {
        // The cast assumes the configured application is a ConnectApplication; if it is not, this
        // throws ClassCastException.
        return (ConnectApplication) RuntimeEnvironment.getApplication();
    }

    /** The splash screen, run until it goes on. */
    private static SplashActivity splash() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Moves the paused main looper one second forward, so work the splash has posted with a
        // delay of up to a second runs and the next screen gets started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return splash;
    }

    @Test
    public void startWithoutLoginSetsUpTheAppAndOpensTheLoginScreen() throws Exception {
        ConnectApplication app = app();
        assertTrue(EventBus.getDefault().isRegistered(app));
        assertFalse(app.isLogin());
        assertEquals("egxt", app.getBaseAppKey());

        SplashActivity splash = splash();
        // The login screen is started for a result, so it shows up in the for-result queue and not
        // through getNextStartedActivity.
        Intent login = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // the start-up callbacks ran with the first screen and set the modules' hosts
        assertEquals("http://localhost:18080/wallet/", Wrap.getWalletApi());
        assertTrue(MatisseSDK.F_EDIT_IMAGE);
        // The IM key is not yet set when the splash returns, so this polls at most 300 times, 20
        // ms apart (6 s in all); the assertion below fails if the key never arrives.
        for (int i = 0; i < 300 && MIMClient.getAppKey() == null; i++) {
            Thread.sleep(20);
        }
        assertEquals("egxt", MIMClient.getAppKey());
    }

    /** alice logs in through the login SDK the app set up, at the login stand-in, and the login is stored. */
    private void storedLogin() throws Exception {
        System.setProperty("im.msgPort", "0");
        // Port 0 lets the system pick a free port; httpPort() then reports the port actually in
        // use, and that value goes into the MUC host.
        server = StubServer.start(0, temp.newFolder());
        // The host must be set before pwdLogin, because the login request goes to whatever host is
        // set at the time of the call.
        MucSdk.getInstance().getOption().host = "http://localhost:" + server.httpPort() + "/muc/";
        // blockingFirst waits for the first response, so the login is stored before any assertion
        // reads it back.
        LoginInfo login = MucSdk.getInstance().pwdLogin("alice", "alice-pw", "0").blockingFirst().getData();
        MucSdk.storageLogin(login, MucSdk.uid());
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void startWithAStoredLoginOpensTheMainScreen() throws Exception {
        storedLogin();
        assertTrue(app().isLogin());
        // The uid, the employee id "E001" and the token all come from the stub server's answer to
        // alice's login.
        assertEquals("alice", app().getUid());
        assertEquals("E001", app().getEmpId());
        assertFalse(app().getAccessToken().isEmpty());

        SplashActivity splash = splash();
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainWebActivity.class.getName(), main.getComponent().getClassName());
        // The main screen is started without a result, and the splash finishes itself, so Back
        // does not return to it.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aColdStartOnAnInnerScreenGoesToTheSplashFirst() {
        // Only create() runs; the inner screen finishes itself during creation and starts the
        // splash.
        ActivityController<GroupActivity> inner = Robolectric.buildActivity(GroupActivity.class).create();
        assertTrue(inner.get().isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theBridgeRelaysItsTabToTheMainScreen() {
        splash();
        // Robolectric keeps one started-activity queue for the application, so the splash's own
        // start is cleared first; otherwise it would be read as the bridge's.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MainBridgeActivity bridge = Robolectric.buildActivity(MainBridgeActivity.class,
                new Intent().putExtra("tabPosition", 2)).setup().get();
        Intent main = shadowOf(bridge).getNextStartedActivity();
        assertEquals(MainActivity.mainClass().getName(), main.getComponent().getClassName());
        // The tab value 2 comes through; the default of 0 shows up if the extra is lost.
        assertEquals(2, main.getIntExtra("tabPosition", 0));
    }

    @Test
    public void anAuthFailureCrashSendsTheUserToTheLoginScreen() {
        // Calls the handler the app installed, with the MucAuthException only as a cause, so the
        // handler must look down the cause chain.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new RuntimeException(new MucAuthException(new IllegalStateException("token"))));
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The app starts the login from outside an activity, so the intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void theFlavourAspectHidesTheSettingsLanguageRow() throws Exception {
        // The login has to come first, so the settings screen has a current user (checked below).
        storedLogin();
        splash();
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        assertEquals(View.GONE, settings.findViewById(R.id.language).getVisibility());
        assertNotNull(MucSdk.curUserInfo());
    }
}
