/*
 * Drives the app's main screens with Robolectric while a StubServer, started for each test on a
 * free port, answers the SDK's calls. Each test has MamSdk set up against that server and builds
 * an activity. It then drives the activity with EventBus events, new intents, clicks or lifecycle
 * steps, and checks the activities, services, dialogs, toasts and listeners that follow.
 * Background work is awaited with waitFor, which also runs the main looper's queued tasks between
 * polls.
 */
package com.drarezo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationViewEx;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.branoro.TestConnectApplication;
import com.branoro.events.McLoginEvent;
import com.branoro.events.UpdateTabUnreadEvent;
import com.branoro.map.sdk.event.LogoutEvent;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.service.ConnectService;
import com.drarezo.egxt.R;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.main.activity.MainWebActivity;
import com.drarezo.main.event.HomeChangeTabEvent;
import com.drarezo.mam.MamSdkTest;
import com.drarezo.mam.MamSdk;
import com.drarezo.start.activity.LoginActivity;
import com.drarezo.util.BuildConfigHelper;

import org.greenrobot.eventbus.EventBus;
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
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import kotlin.Lazy;

import stubserver.StubServer;

/** apptest1001's main screens, against the app store's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestConnectApplication.class)
public class MainScreenTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private StubServer server;

    @Before
    public void appStore() throws Exception {
        // Port 0 lets the server pick a free port, which httpPort reads back below.
        server = StubServer.start(0, temp.newFolder());
        // Clears the SDK's cached singletons so the next use builds them for this test's
        // application rather than reusing an earlier test's.
        MamSdkTest.forgetSingletons();
        String mam = "http://localhost:" + server.httpPort() + "/mam/";
        MamSdk.builder().context(RuntimeEnvironment.getApplication()).appKey("egxt").isDebug(false).autoUpdateAll(false)
                .defaultMamUrl(mam).mamApi(mam).useFileDownloader(false).withCardInfo(false).init();
        MamSdk.refresh("e1", "t", "apptest1001", "pw");
        // From here on, the shadow package manager reports that the app may request package
        // installs, so the update test's install step sees that permission as granted.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Polls up to 300 times, about 6 seconds in all. Each round sleeps 20 ms so other threads can
     * progress, then runs the main looper's pending tasks. The final assert evaluates the
     * condition again, so a timeout fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Dialog shownDialog() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static MainWebActivity mainWeb() {
        // setup() runs the activity through create, start and resume before it is returned.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainWebActivity.class)
                .putExtra("identifier", BuildConfigHelper.Companion.emptyH5Indentifier());
        return Robolectric.buildActivity(MainWebActivity.class, intent).setup().get();
    }

    @Test
    public void theMainScreenShowsTheHomeModuleAndLeavesOnLogout() throws Exception {
        MainWebActivity main = mainWeb();
        WebView web = main.findViewById(R.id.module_web);
        // String.valueOf turns a URL that is still null into "null", so endsWith never throws
        // while waiting.
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith("com.drarezo.home/index.html"));

        // A LogoutEvent on its own must start the login screen and finish this activity.
        EventBus.getDefault().post(new LogoutEvent());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void afterLoginTheMainScreenChecksForUpdatesAndInstallsTheCheckedPackage() throws Exception {
        MainWebActivity main = mainWeb();
        // Posted as sticky, so a subscriber that registers after the post still receives the login
        // result.
        EventBus.getDefault().postSticky(McLoginEvent.success());
        boolean connecting = false;
        // Drains every started service in turn; the |= keeps connecting true once any of them is
        // ConnectService, whatever comes after.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            connecting |= ConnectService.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(connecting);

        // the update dialog of version 1.1; its button downloads the package and checks its MD5
        Dialog update = shownDialog();
        update.findViewById(R.id.util_update_ok).performClick();
        // peekNextStartedActivity leaves the intent in place, so the getNextStartedActivity below
        // still takes the same install intent.
        waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());

        // a package whose MD5 is not the server's is not installed; the main thread is free while it is hashed
        File damaged = temp.newFile("damaged.apk");
        // From here every request for the io scheduler returns this TestScheduler, so work queued
        // on io runs only when triggerActions is called.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            // The event names the empty damaged file together with a hash that the test treats as
            // the server's.
            EventBus.getDefault().post(new MdEvent.RefreshAppUpdateProgressEvent(101, damaged.getPath(), "0123456789abcdef0123456789abcdef"));
            shadowOf(Looper.getMainLooper()).idle();
            // With io work held back, idling the main looper must not yet show the checksum error,
            // which shows the hash is not computed on the main thread.
            assertNotEquals(main.getString(R.string.p_main_apk_md5_checksums_error), ShadowToast.getTextOfLatestToast());
            io.triggerActions();
        } finally {
            // Restores the default io scheduler even if an assert fails, so later tests are not
            // left with work that never runs.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        // The mismatch is only reported after one more main-looper pass, so the looper is idled
        // again before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.p_main_apk_md5_checksums_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTabbedMainScreenSwitchesTabsShowsCountsAndFollowsItsIntents() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        BottomNavigationViewEx bar = main.findViewById(R.id.bottom_navigation);
        ViewPager pager = main.findViewById(R.id.viewpager);
        // The bottom bar has four tabs.
        assertEquals(4, bar.getMenu().size());

        // The tab change event moves the pager at once, with no waiting: tab_me is page 3, the
        // last of the four.
        EventBus.getDefault().post(new HomeChangeTabEvent(R.id.tab_me));
        assertEquals(3, pager.getCurrentItem());

        // After this unread event the session tab's badge is expected to settle at 3; the count
        // arrives asynchronously, hence the waitFor.
        EventBus.getDefault().post(new UpdateTabUnreadEvent(0, "com.drarezo.mail"));
        Fragment sessions = ((HomeFragment) main.getSupportFragmentManager().findFragmentById(com.branoro.wrap.R.id.main)).getCurrentFragment();
        assertNotNull(sessions);
        Object badge = main.findViewById(R.id.tab_session).getTag(R.id.badge);
        // The badge object is stored as a view tag, and its count is read through its private
        // "number" field by reflection.
        Field number = badge.getClass().getDeclaredField("number");
        number.setAccessible(true);
        waitFor(() -> {
            try {
                return number.getInt(badge) == 3;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });

        controller.newIntent(new Intent().putExtra(MainActivity.EXTRA_TAB_POSITION, 1));
        assertEquals(1, pager.getCurrentItem());
        // a new language starts the main screen again in a task of its own
        EventBus.getDefault().post(new MdEvent.RefreshLanguageEvent());
        // The flags are compared exactly, so any other flag on the restart intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, shadowOf(main).getNextStartedActivity().getFlags());
        // A logout extra in a new intent ends the same way as a LogoutEvent: the login screen
        // starts and this activity finishes.
        controller.newIntent(new Intent().putExtra(MainActivity.EXTRA_LOGOUT, true));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void withCallerInfoOnTheMainScreenListensToCallsOnceAndStopsWhenDestroyed() throws Exception {
        // Reaches the Kotlin lazy delegate behind BuildConfigHelper's config through its static
        // field, forces the Properties to load, and switches on fCallerInfo in that shared object.
        Field settings = BuildConfigHelper.class.getDeclaredField("config$delegate");
        settings.setAccessible(true);
        Properties config = (Properties) ((Lazy<?>) settings.get(null)).getValue();
        config.setProperty("fCallerInfo", "true");
        try {
            // The phone-state permission is granted before the activity is built, so it is already
            // in place during onCreate and onResume.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            // setup has already resumed once; pausing and resuming again must still leave exactly
            // one call-state listener, not two.
            controller.pause().resume();
            assertEquals(1, callStateListeners());
            controller.pause().stop().destroy();
            assertEquals(0, callStateListeners());
        } finally {
            // Removes the flag so the shared config is back to its default for the other tests.
            config.remove("fCallerInfo");
        }
    }

    private static int callStateListeners() throws Exception {
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
        // getListenersForFlags is private in ShadowTelephonyManager, so it is called by reflection
        // with LISTEN_CALL_STATE and the listeners it returns are counted.
        Method listeners = ShadowTelephonyManager.class.getDeclaredMethod("getListenersForFlags", int.class);
        listeners.setAccessible(true);
        int count = 0;
        for (Object listener : (Iterable<?>) listeners.invoke(phone, PhoneStateListener.LISTEN_CALL_STATE)) {
            count++;
        }
        return count;
    }
}
