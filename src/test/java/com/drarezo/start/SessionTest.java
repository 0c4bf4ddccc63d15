/*
 * Robolectric end-to-end tests of login, logout, kick and lock flows. App starts a StubServer on
 * free ports before the app is created and rewrites the app's settings to reach it. The helpers
 * compose a user's path: splash starts the app, logIn fills and sends the login form, bind answers
 * the device-binding dialog, firstLogin chains these into the main screen, and answerDialog reads
 * and confirms a message dialog. waitFor polls a condition while idling the main looper. started
 * and unlockPages drain what Robolectric recorded, so each call only sees what came after the
 * previous one. The tests check the server's MopService state, MucSdk and MIMClient status.
 */
package com.drarezo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.branoro.StartTestApplication;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.ErrorTipBean;
import com.branoro.commonui.CommonApplication;
import com.branoro.events.McLoginEvent;
import com.branoro.map.sdk.MapSDK;
import com.branoro.service.ConnectService;
import com.drarezo.dev.DevActivity;
import com.drarezo.egxt.R;
import com.drarezo.egxt.fragment.LoginFragment;
import com.drarezo.filedownloader.DownloadServiceBinding;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.im.database.ImSQLiteOpenHelper;
import com.drarezo.main.activity.MainWebActivity;
import com.drarezo.me.activity.SettingActivity;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.start.activity.LockActivity;
import com.drarezo.start.activity.LoginActivity;
import com.drarezo.start.activity.SplashActivity;
import com.drarezo.start.bean.LockBean;
import com.drarezo.start.fragment.DeviceBindFragment;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import io.reactivex.observers.TestObserver;
import stubserver.ImPeer;
import stubserver.ImService;
import stubserver.MopService;
import stubserver.StubServer;

/**
 * Logins and logouts as a user goes through them, from the launcher, with the app's settings
 * pointed at the server stand-in: logout, a refused device binding, a refused stored login, a kick,
 * the work after a login, the IM session and the fingerprint lock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SessionTest.App.class)
public class SessionTest {

    /**
     * The app, its server stand-in started on free ports before it (and stopped with it) and its
     * settings pointed there, with the login domain and the download service at hand.
     */
    public static class App extends StartTestApplication {
        /**
         * The field is static so that tests here and in ModulePageTest reach the running server as
         * App.server. It is set in attachBaseContext, before onCreate runs.
         */
        static StubServer server;

        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            try {
                // Port 0 lets the server choose free ports, and its files go to a new temporary
                // directory. The server has to start first, because its ports are only known once
                // it runs.
                server = StubServer.start(0, Files.createTempDirectory("stub").toFile());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            Properties settings = settings();
            for (String key : settings.stringPropertyNames()) {
                settings.setProperty(key, settings.getProperty(key).replace("localhost:18080", "localhost:" + server.httpPort()));
            }
            settings.setProperty("imMsgPort", String.valueOf(ImService.of(server).msgPort()));
        }

        @Override
        public void onCreate() {
            super.onCreate();
            // The login username domain is configured and the download service bound once the app
            // has been created.
            ConfigBean.getInstance().config("config_username_domain", "drarezo");
            DownloadServiceBinding.bind(this);
        }

        @Override
        public void onTerminate() {
            // The server is stopped with the app. Robolectric calls onTerminate when it tears down
            // each test's application.
            server.stop();
            super.onTerminate();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs every main-looper task that is due now, without advancing the clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 300 times, idling the main looper and sleeping 20 ms between checks, roughly 6 s
     * plus the idle time. Background threads make progress during the sleeps. If the condition
     * still fails, the final assertTrue fails the test.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The intent must target type, which catches a flow that started a different screen. setup
     * then takes the activity to resumed, and the posted work is run.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The app from the launcher: the splash, run until it goes on. */
    static SplashActivity splash() {
        // After setupActivity resumes the splash, one second of main-looper time passes so that
        // splash work due within that second runs.
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return splash;
    }

    /** The login screen's fragment, with the user's account and password typed and sent. */
    private static LoginFragment logIn(LoginActivity screen, String uid) {
        ((TextView) screen.findViewById(R.id.login_username_et)).setText(uid);
        ((TextView) screen.findViewById(R.id.login_password_et)).setText(uid + "-pw");
        // The password is the uid followed by -pw, the same form the pwdLogin calls below use. The
        // returned fragment is what bind needs.
        screen.findViewById(R.id.login).performClick();
        return (LoginFragment) screen.getSupportFragmentManager().findFragmentById(R.id.login_layout);
    }

    /** The device binding's question, once it is asked, answered. */
    private static void bind(LoginFragment login, int button) throws InterruptedException {
        // The binding question is a child fragment of DeviceBindFragment that is added later.
        // Waiting for exactly one child guarantees the dialog exists before its button is pressed.
        DeviceBindFragment bind = login.deviceBindFragment;
        waitFor(() -> bind.getChildFragmentManager().getFragments().size() == 1);
        Dialog question = ((DeviceBindFragment.BindDialogFragment) bind.getChildFragmentManager().getFragments().get(0)).getDialog();
        ((AlertDialog) question).getButton(button).performClick();
        idle();
    }

    /** A first start: the splash's login screen, the user logs in and agrees to the binding, then the main screen. */
    static MainWebActivity firstLogin(String uid) throws InterruptedException {
        SplashActivity splash = splash();
        // The splash starts the login screen for a result. The test opens that screen from the
        // recorded intent and sets the splash as its caller.
        Intent request = shadowOf(splash).getNextStartedActivityForResult().intent;
        LoginActivity screen = open(LoginActivity.class, request);
        shadowOf(screen).setCallingActivity(splash.getComponentName());
        bind(logIn(screen, uid), DialogInterface.BUTTON_POSITIVE);
        waitFor(screen::isFinishing);
        // The result is delivered to the splash by hand, after which the splash's next started
        // activity is the main screen.
        shadowOf(splash).receiveResult(request, Activity.RESULT_CANCELED, null);
        return open(MainWebActivity.class, shadowOf(splash).getNextStartedActivity());
    }

    /** The message of the (newest) message dialog once one shows, then its button pressed. */
    private static String answerDialog() throws InterruptedException {
        // A one-element array lets the lambda record its find. The loop keeps the last showing
        // AlertDialog that has a message view, and that last one is the dialog whose message is
        // read.
        AlertDialog[] shown = new AlertDialog[1];
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialog && dialog.isShowing() && dialog.findViewById(android.R.id.message) != null) {
                    shown[0] = (AlertDialog) dialog;
                }
            }
            return shown[0] != null;
        });
        String message = ((TextView) shown[0].findViewById(android.R.id.message)).getText().toString();
        shown[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return message;
    }

    /**
     * Drains the recorded started services until one matches. Services drained before the match
     * are lost, while later ones stay for the next call. It returns false when none is recorded.
     */
    private static boolean started(Class<?> service) {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theSettingsLogoutSignsOutEverywhere() throws Exception {
        MainWebActivity main = firstLogin("alice");
        MopService mop = App.server.service(MopService.class);
        // The login leaves an entry with value E001 in the server's signed-in map.
        assertTrue(mop.signedIn.containsValue("E001"));
        // the work after a login on the login screen: the service and the offered update
        assertTrue(started(ConnectService.class));
        // The update offer is a dialog that contains util_update_ok.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.util_update_ok) != null);

        SettingActivity settings = open(SettingActivity.class, new Intent(app, SettingActivity.class));
        // Logout asks for confirmation first. Its positive button finishes both the settings
        // screen and the main screen, starts the login screen and clears the server's sign-in.
        settings.findViewById(R.id.logout).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(settings::isFinishing);
        idle();
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        waitFor(mop.signedIn::isEmpty);
        // MapSDK's static accessToken field is read by reflection and must be null after logout.
        // MucSdk must also refuse a stored login.
        Field token = MapSDK.class.getDeclaredField("accessToken");
        token.setAccessible(true);
        assertNull(token.get(null));
        assertFalse(MucSdk.canLogin());
    }

    @Test
    public void rejectingTheBindingKeepsTheUserAtTheLoginScreen() throws Exception {
        SplashActivity splash = splash();
        Intent request = shadowOf(splash).getNextStartedActivityForResult().intent;
        LoginActivity screen = open(LoginActivity.class, request);
        shadowOf(screen).setCallingActivity(splash.getComponentName());
        LoginFragment login = logIn(screen, "bob");
        // This follows firstLogin up to the binding, but refuses it. The dialog that follows
        // leads, through its positive button, to a new login screen while this one finishes.
        bind(login, DialogInterface.BUTTON_NEGATIVE);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // Recorded activities are cleared before CANCELED reaches the splash. Without a login, the
        // splash then starts nothing, whereas after an accepted binding it starts the main screen.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(splash).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(MucSdk.canLogin());
        // a restart asks for a login
        assertNotNull(shadowOf(splash()).getNextStartedActivityForResult());
    }

    @Test
    public void aRefusedStoredLoginEndsAtTheLoginScreenWithTheServersMessage() throws Exception {
        LoginInfo login = MucSdk.getInstance().pwdLogin("alice", "alice-pw", "0").blockingFirst().getData();
        idle();
        // A real password login supplies the LoginInfo. Its token password is replaced with
        // "changed" in the JSON before it is stored, so the splash's stored login is refused.
        String changed = new Gson().toJson(login).replace(login.getTokenPwdInfo().getTokenPwd(), "changed");
        MucSdk.storageLogin(new Gson().fromJson(changed, LoginInfo.class), "alice");
        MainWebActivity main = open(MainWebActivity.class, shadowOf(splash()).getNextStartedActivity());

        // The dialog shows ErrorTipBean's message for that code, with the given fallback.
        // Confirming it clears MucSdk's login and starts the login screen.
        assertEquals(ErrorTipBean.getErrorMsg("61018", "password no longer valid, log in again"), answerDialog());
        assertFalse(MucSdk.canLogin());
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aKickLogsOutSaysWhyAndTheUserLogsInAgain() throws Exception {
        MainWebActivity main = firstLogin("alice");
        waitFor(() -> MIMClient.getStatus() == StatusCode.LOGIN_SUCCESS);
        // A second connection as the same user and device type takes over the session, and the
        // main screen finishes before the try block closes that peer.
        try (ImPeer elsewhere = new ImPeer(App.server, "alice", "android")) {
            waitFor(main::isFinishing);
        }
        // The restart intent carries StatusCode.KICKED under "kicked". The main screen opened from
        // it shows the kick message, and the server's sign-in is then cleared.
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(StatusCode.KICKED, restart.getSerializableExtra("kicked"));
        MainWebActivity kicked = open(MainWebActivity.class, restart);
        assertEquals(app.getString(R.string.util_error_kicked), answerDialog());
        waitFor(App.server.service(MopService.class).signedIn::isEmpty);
        assertFalse(MucSdk.canLogin());

        LoginActivity screen = open(LoginActivity.class, shadowOf(kicked).getNextStartedActivity());
        logIn(screen, "alice");
        waitFor(screen::isFinishing);
        assertTrue(MucSdk.canLogin());
        // Recorded services are cleared so that started only sees the services started by the main
        // screen after this second login.
        shadowOf(app).clearStartedServices();
        open(MainWebActivity.class, shadowOf(screen).getNextStartedActivity());
        assertTrue(started(ConnectService.class));
    }

    @Test
    public void aStartWithAStoredLoginDoesTheWorkAfterLogin() throws Exception {
        MucSdk.storageLogin(MucSdk.getInstance().pwdLogin("carol", "carol-pw", "0").blockingFirst().getData(), "carol");
        idle();
        // The sticky McLoginEvent is compared by identity. A different object means the splash's
        // own automatic login has posted.
        Object earlier = EventBus.getDefault().getStickyEvent(McLoginEvent.class);
        // Clearing the services recorded by the earlier direct login means ConnectService has to
        // be started by this launch.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        Intent main = shadowOf(splash()).getNextStartedActivity();
        // the splash's automatic login is done before the main screen opens
        waitFor(() -> EventBus.getDefault().getStickyEvent(McLoginEvent.class) != earlier);
        open(MainWebActivity.class, main);
        assertTrue(started(ConnectService.class));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.util_update_ok) != null);
    }

    @Test
    public void aLogoutEndsTheImSessionAndTheNextLoginConnectsTheNewUser() throws Exception {
        firstLogin("alice");
        waitFor(() -> MIMClient.getStatus() == StatusCode.LOGIN_SUCCESS);
        // TestObserver subscribes to logout. It has to emit the signed-out uid once, and the IM
        // client has to reach DISCONNECT.
        TestObserver<String> logout = CommonApplication.getApp().logout().test();
        waitFor(() -> logout.valueCount() == 1 && MIMClient.getStatus() == StatusCode.DISCONNECT);
        logout.assertValue("alice");
        // A send to sid alice_bob after logout, then a 300 ms sleep and an idle, must leave the
        // stored message count unchanged.
        long stored = ImSQLiteOpenHelper.dao(IMMessage.class).countOf();
        try (ImPeer bob = new ImPeer(App.server, "bob", "android")) {
            bob.request("{\"op\":\"send\",\"msg\":{\"sid\":\"alice_bob\",\"type\":1,\"subtype\":0,\"body\":\"still there?\",\"fName\":\"Bob\"}}");
        }
        Thread.sleep(300);
        idle();
        assertEquals(stored, ImSQLiteOpenHelper.dao(IMMessage.class).countOf());

        // A fresh login screen and an accepted binding reconnect IM, and MIMClient's username must
        // become bob.
        LoginActivity screen = open(LoginActivity.class, LoginActivity.intent(app).get());
        bind(logIn(screen, "bob"), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> MIMClient.getStatus() == StatusCode.LOGIN_SUCCESS && "bob".equals(MIMClient.getUsername()));
    }

    /** The unlock pages the app asked for since the last call. */
    private int unlockPages() {
        // Drains every recorded started activity and counts only LockActivity. All the others
        // drained are discarded.
        int pages = 0;
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            pages += LockActivity.class.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
        }
        return pages;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLauncherStartWhileTheLockedAppRunsOpensOneUnlockPageOverTheMainPageThatOneFingerUnlocks() throws Exception {
        // Fingerprint hardware is present with one enrolled finger, a login is stored and the
        // fingerprint lock is on. These are the conditions for an unlock page to be requested.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        MucSdk.storageLogin(MucSdk.getInstance().pwdLogin("carol", "carol-pw", "0").blockingFirst().getData(), "carol");
        LockBean.getInstance(app).setFingerprintLock(true);
        idle();
        ActivityController<MainWebActivity> main = null;
        // Two rounds check that a launcher start over a main page that is still running, though
        // stopped, requests exactly one unlock page each time.
        for (int start = 0; start < 2; start++) {
            // from the launcher: the splash, the main screen, one unlock page over it that the finger closes
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next = shadowOf(splash.get()).getNextStartedActivity();
            assertEquals(MainWebActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(0, unlockPages());
            // The splash requests 0 unlock pages and the main screen 1, which places the request
            // with the main screen.
            main = Robolectric.buildActivity(MainWebActivity.class, next).setup();
            idle();
            assertEquals(1, unlockPages());
            splash.pause().stop().destroy();
            // The lock page is built directly. A successful fingerprint must finish it, and a
            // second main screen built from the same intent then requests none.
            ActivityController<LockActivity> lock = Robolectric.buildActivity(LockActivity.class).setup();
            sensor.authenticationSucceeds();
            idle();
            assertTrue(lock.get().isFinishing());
            lock.pause().stop().destroy();
            ActivityController<MainWebActivity> again = Robolectric.buildActivity(MainWebActivity.class, next).setup();
            assertEquals(0, unlockPages());
            again.pause().stop().destroy();
            // to the background
            main.pause().stop();
        }
        // back from the background
        main.start();
        // Starting the stopped main screen again requests one unlock page.
        assertEquals(1, unlockPages());
    }

    @Test
    public void aTapOnTheVersionAsksToEnterTheDeveloperMenu() throws InterruptedException {
        LoginActivity screen = open(LoginActivity.class, LoginActivity.intent(app).get());
        // The call only empties the recorded activities, so that the null check after the negative
        // answer sees nothing left over from opening the screen.
        unlockPages();
        screen.findViewById(R.id.login_version).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(screen.isFinishing() || ShadowDialog.getLatestDialog().isShowing());
        // The sleep spaces the two version taps more than a second apart. The negative answer
        // starts nothing and closes the dialog, while the positive one starts DevActivity.
        Thread.sleep(1100);
        screen.findViewById(R.id.login_version).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(DevActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
