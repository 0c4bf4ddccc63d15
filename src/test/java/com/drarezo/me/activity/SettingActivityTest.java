/*
 * Drives the settings screen under Robolectric, against a local server started per test in a
 * temporary folder. Each test begins with the IM client connected to that server and the login SDK
 * rebuilt around a stored login for apptest1001. The screen is built only after that, so it opens
 * already logged in. Clicks idle the main looper, and confirmations press the latest dialog's
 * positive button. Work that finishes off the main thread is polled with `await` until a toast, a
 * finishing screen or a saved setting shows up.
 */
package com.drarezo.me.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.branoro.activity.AccountAndSafeActivity;
import com.branoro.activity.ModuleWebActivity;
import com.branoro.bean.SettingBean;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.util.WebHelper;
import com.drarezo.egxt.R;
import com.drarezo.im.api.MIMClient;
import com.drarezo.mam.MamSdk;
import com.drarezo.im.api.MIMSdkOption;
import com.drarezo.im.api.manager.MessageManager;
import com.drarezo.im.api.manager.SessionManager;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.muc.api.MucOption;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.session.chat.V5ChatActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;
import stubserver.ImService;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = SettingActivityTest.App.class)
public class SettingActivityTest {

    /** The app, logging out as MainHelper.logout does, or failing to when offline. */
    public static class App extends CommonApplication {
        /**
         * Static because the test cannot easily reach the instance Robolectric creates. The logout
         * test sets it and must clear it in `finally`, or every later test in the process would
         * log out offline.
         */
        static boolean offline;

        @Override
        public String getLastUid() {
            return "apptest1001";
        }

        @Override
        public Observable<String> logout() {
            if (offline) {
                return Observable.error(new IOException("no network"));
            }
            // `MucSdk.uid()` is read when the observable is built. The SDK logout runs only when a
            // subscriber receives that value, so nothing is logged out unless the screen
            // subscribes.
            return Observable.just(MucSdk.uid()).doOnNext(uid -> MucSdk.getInstance().logout());
        }
    }

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StubServer server;
    private SettingActivity activity;

    @Before
    public void start() throws Exception {
        // Set before the server starts, as ImUi and MucStoredLoginTest also do. The IM client
        // below is then pointed at whatever message port ImService reports, not at a fixed one.
        System.setProperty("im.msgPort", "0");
        // Port 0 and a new folder each test, so tests share neither a port nor stored server data.
        server = StubServer.start(0, data.newFolder());
        CommonApplication app = CommonApplication.getApp();
        MIMClient.builder(app).appkey("egxt").msgServer("localhost").msgPort(ImService.of(server).msgPort()).init();
        MIMClient.connect(MIMSdkOption.builder().username("apptest1001").empId("e1").accessToken("token").build());
        // Nulling these static fields makes `MucSdk.init` build a new instance pointed at this
        // test's server. Without it, the instance left by an earlier test would be reused with
        // that test's host.
        for (String name : new String[]{"mucCore", "mucSdk"}) {
            java.lang.reflect.Field field = MucSdk.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        MucOption option = new MucOption();
        option.appKey = "egxt";
        option.host = "http://localhost:" + server.httpPort() + "/muc/";
        MucSdk.init(app, option);
        // The login is stored before the activity is built, so the screen is created with
        // apptest1001 logged in. Tests that need a logged-out user log out afterwards.
        MucSdk.storageLogin(new Gson().fromJson("{\"accessToken\":\"t\",\"userInfo\":{\"uid\":\"apptest1001\",\"empId\":\"e1\",\"name\":\"Tess\"}}",
                LoginInfo.class), "apptest1001");
        // `setup()` takes the activity through create, start and resume, so views and click
        // listeners exist when a test starts.
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @After
    public void stop() {
        // Only the IM connection and the server are closed here; the login SDK statics are reset
        // at the next `start`.
        MIMClient.disconnect();
        server.stop();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted, such as a dialog or toast, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent next() {
        // Each call removes one intent from the shadow's queue, so callers must read them in click
        // order.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Polls up to 500 times, 10 ms apart, for roughly 5 s plus idle time. Each round idles the
     * main looper so results posted from background threads are delivered. The final assert turns
     * a timeout into a failure.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void clearingTheCacheEmptiesTheCacheFolder() throws Exception {
        // A 2 KB file makes the cache folder non-empty, so the zero count asserted later comes
        // from clearing.
        Files.write(new File(URL.CACHE_PATH, "page.html").toPath(), new byte[2048]);
        click(R.id.clear_cache);
        confirm();
        // The toast is awaited rather than read at once, so the folder is listed only after
        // clearing has reported.
        await(() -> "Cleared".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, new File(URL.CACHE_PATH).list().length);
        // The cache size label is expected to be emptied, not set to a zero size.
        assertEquals("", ((TextView) activity.findViewById(R.id.cache_tv)).getText().toString());
    }

    @Test
    public void clearingAllChatHistoryDeletesTheSessions() throws Exception {
        MessageManager.get().createOrUpdate(new Gson().fromJson("{\"sid\":\"apptest1001_apptest1002\",\"type\":1,\"body\":\"hi\",\"fName\":\"Two\"}", IMMessage.class));
        // Confirms the message created a session, so the null at the end is due to clearing and
        // not to a failed insert.
        assertNotNull(SessionManager.get().query("apptest1001_apptest1002"));
        click(R.id.clear_all_message);
        confirm();
        await(() -> "Cleared".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(SessionManager.get().query("apptest1001_apptest1002"));
    }

    @Test
    public void feedbackIsSentToTheAppStore() throws Exception {
        String mam = "http://localhost:" + server.httpPort() + "/mam/";
        // Both the default URL and the API URL point at this server's `/mam/` path, and `refresh`
        // sets the credentials before the feedback screen is built.
        MamSdk.builder().context(CommonApplication.getApp()).appKey("egxt").isDebug(false).autoUpdateAll(false)
                .defaultMamUrl(mam).mamApi(mam).useFileDownloader(false).withCardInfo(true).init();
        MamSdk.refresh("e1", "t", "apptest1001", "pw");
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.feedback_content)).setText("The mail module is slow");
        screen.findViewById(R.id.feedback_send).performClick();
        // The feedback screen finishes itself after sending, so `isFinishing` marks that the
        // request is done.
        await(screen::isFinishing);
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLogoutThatFailsStillClosesTheScreenWithItsErrorHandled() {
        List<Throwable> unhandled = new ArrayList<>();
        // Collects errors that reach RxJava without a handler. An empty list at the end shows the
        // screen handled the logout's IOException itself.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        App.offline = true;
        try {
            click(R.id.logout);
            confirm();
        } finally {
            // Restored in `finally` so a failing click or confirm cannot leave later tests offline
            // or with this error handler.
            App.offline = false;
            RxJavaPlugins.setErrorHandler(null);
        }
        // Even though logout fails, the settings screen still finishes.
        assertTrue(activity.isFinishing());
        assertEquals(Collections.emptyList(), unhandled);
    }

    @Test
    public void rowsOpenTheirScreens() {
        click(R.id.account);
        assertEquals(AccountAndSafeActivity.class.getName(), next().getComponent().getClassName());
        // The account screen is built directly rather than from the captured intent, and it is
        // expected to show the uid of the logged-in user.
        AccountAndSafeActivity account = Robolectric.buildActivity(AccountAndSafeActivity.class).setup().get();
        assertEquals("apptest1001", ((TextView) account.findViewById(R.id.account_uid)).getText().toString());
        click(R.id.new_message);
        assertEquals(SettingMessageActivity.class.getName(), next().getComponent().getClassName());
        click(R.id.about);
        assertEquals(AboutActivity.class.getName(), next().getComponent().getClassName());
        click(R.id.nav_feedback);
        assertEquals(FeedbackActivity.class.getName(), next().getComponent().getClassName());
        click(R.id.privacy);
        Intent privacy = next();
        assertEquals(ModuleWebActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("http://portal.example/privacy/index.html", privacy.getStringExtra(WebHelper.EXTRA_URL));
    }

    @Test
    public void testAccountsGetTheFileTransfer() {
        // The file-transfer row is expected to be visible for the test account apptest1001.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.file_transfer).getVisibility());
        click(R.id.file_transfer);
        Intent chat = next();
        assertEquals(V5ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat session id joins the uid to itself with an underscore, so the transfer is a
        // chat with oneself.
        assertEquals("apptest1001_apptest1001", chat.getStringExtra("sid"));
    }

    @Test
    public void mailConfigurationNeedsALoggedInUser() {
        click(R.id.main_config);
        // The email intent is carried as a selector, so the category is read from `getSelector()`,
        // not from the intent itself.
        assertEquals(Intent.CATEGORY_APP_EMAIL, next().getSelector().getCategories().iterator().next());
        // With the user logged out, the same click shows a toast instead of starting an activity.
        MucSdk.getInstance().logout();
        click(R.id.main_config);
        assertEquals("Could not get the user's information", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationSwitchesShowAndSaveTheirSettings() throws Exception {
        SettingBean settings = SettingBean.getInstance();
        // Voice is turned off before the screen is built, so the unchecked switch shows that the
        // screen reads the saved setting. Vibration is left untouched and is expected checked.
        settings.setMessageVoice(false);
        SettingMessageActivity screen = Robolectric.buildActivity(SettingMessageActivity.class).setup().get();
        assertFalse(((Switch) screen.findViewById(R.id.setting_message_voice_sb)).isChecked());
        assertTrue(((Switch) screen.findViewById(R.id.setting_message_vibration_sb)).isChecked());

        // Each switch is clicked once, flipping its state. For example, voice goes from off to on
        // and vibration from on to off, which the final asserts check.
        for (int id : new int[]{R.id.setting_message_new_sb, R.id.setting_message_show_sb, R.id.setting_message_harass_sb,
                R.id.setting_message_voice_sb, R.id.setting_message_vibration_sb}) {
            screen.findViewById(id).performClick();
        }
        // The push and mute-time fields of the client cache change after the clicks are handled,
        // so they are polled. Once both are set, the remaining settings are read.
        await(() -> Boolean.TRUE.equals(settings.getClientCache().getPush_plain()) && settings.getClientCache().isSetMuteStartEndTime());
        assertFalse(settings.isNotifyMessageEnableByCacheInfo());
        // INVISIBLE rather than GONE: the notice-content block keeps its space while hidden.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.setting_message_notice_content_ll).getVisibility());
        assertTrue(settings.isMessageVoiceEnableByCacheInfo());
        assertFalse(settings.isMessageVibrateEnableByCacheInfo());
    }
}
