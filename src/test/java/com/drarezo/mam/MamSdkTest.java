/*
 * Tests the MamSdk module store end to end under Robolectric, each test against a fresh StubServer
 * on a free port with its own data folder. Setup clears the SDK's singletons and sticky events,
 * initialises MamSdk and takes the ModuleBean that most tests drive. The tests cover fetching the
 * catalogue, downloading and unzipping modules, favourites and ordering, login, feedback and the
 * app update download. Asynchronous results are awaited with a latch, a polling await or a queue
 * fed by EventBus, each bounded at 10 seconds. Module dialogs are checked through ModuleUIHelper
 * on a plain activity.
 */
package com.drarezo.mam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.TextView;

import com.branoro.bean.ModuleUIHelper;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.UtilTestApplication;
import com.branoro.commonui.util.WebHelper;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.database.MamOpenHelper;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.model.VersionInfo;
import com.drarezo.app.activity.ModuleDetailActivity;
import com.drarezo.egxt.R;
import com.drarezo.filedownloader.DownloadServiceBinding;
import com.drarezo.filedownloader.MideaFileDownloader;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = UtilTestApplication.class)
public class MamSdkTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private StubServer server;
    private Application app;
    private ModuleBean core;
    /**
     * Base URL of the server's mam API, passed both as the default MAM URL and as the API root.
     */
    private String mam;

    @Before
    public void startServerAndSdk() throws Exception {
        server = StubServer.start(0, temp.newFolder());
        app = RuntimeEnvironment.getApplication();
        URL.init(app);
        forgetSingletons();
        // Without this, a LoginEvent left sticky by an earlier test would satisfy the login test's
        // wait at once.
        EventBus.getDefault().removeAllStickyEvents();
        mam = "http://localhost:" + server.httpPort() + "/mam/";
        initSdk(false);
        // Taken only after forgetSingletons and init, so getInstance creates a new ModuleBean tied
        // to this application.
        core = ModuleBean.getInstance(app);
    }

    /** The SDK's singletons outlive a test's application: the next use makes them afresh. */
    public static void forgetSingletons() throws ReflectiveOperationException {
        // In each class, a field whose type is the class itself holds its shared instance, and
        // setting it to null makes the next use build a new one. set with a null target works only
        // on static fields.
        for (Class<?> type : new Class<?>[]{ModuleBean.class, MamOpenHelper.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /**
     * Init is followed at once by refresh with alice's credentials; calling it again, as the file
     * downloader test does, sets up the SDK anew with useFileDownloader switched.
     */
    private void initSdk(boolean useFileDownloader) {
        MamSdk.builder().context(app).appKey("egxt").isDebug(false).autoUpdateAll(false)
                .defaultMamUrl(mam).mamApi(mam).useFileDownloader(useFileDownloader).withCardInfo(true).init();
        MamSdk.refresh("e100", "muc-token", "alice", "alice-pw");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void fetchCatalogue() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // getWidgets calls back once the catalogue is stored; the latch turns that callback into a
        // bounded wait that fails after 10 seconds.
        core.getWidgets(done::countDown, false);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /**
     * Polls the condition until it is true and fails after 10 seconds of wall time. Each round
     * advances the main looper's clock by 50 ms, running the tasks due by then, and sleeps 50 ms
     * so background threads can progress.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    @Test
    public void catalogueIsFetchedAndStored() throws Exception {
        fetchCatalogue();

        // The catalogue fields survive storage: category name, build number and favourite flag for
        // each module, and two categories in all.
        ModuleInfo mail = core.getModuleByIdentifier("com.drarezo.mail");
        assertEquals("Office", mail.getCategoryName());
        assertEquals("12", mail.getBuildNo());
        assertTrue(mail.isFavorite());
        assertFalse(core.getModuleByIdentifier("com.drarezo.expense").isFavorite());
        assertEquals(2, core.category().size());
        // A partial keyword finds schedule first; a lone "%" finds nothing, so it is not taken as
        // a match-all pattern.
        assertEquals("com.drarezo.schedule", core.queryModuleByKeyword("sched", 0, Long.MAX_VALUE).get(0).getIdentifier());
        assertTrue(core.queryModuleByKeyword("%", 0, Long.MAX_VALUE).isEmpty());
    }

    @Test
    public void moduleDownloadsAndUnzipsToItsFolder() throws Exception {
        fetchCatalogue();
        ModuleInfo schedule = core.getModuleByIdentifier("com.drarezo.schedule");

        // update works in the background, so the test polls the stored state until it reads 3.
        core.update(schedule);

        await(() -> core.getModuleByIdentifier("com.drarezo.schedule").getState() == 3);
        assertTrue(new File(URL.getModulePath("com.drarezo.schedule"), "index.html").isFile());
        assertTrue(core.isExists(schedule));
        // Once unzipped, the downloaded pack is gone and the build number 21 is kept as
        // oldBuildNo.
        assertFalse(core.isDownloadedPackExists(schedule));
        assertEquals("21", core.getModuleByIdentifier("com.drarezo.schedule").getOldBuildNo());
    }

    @Test
    public void favouriteAddAndRemoveReachServerAndStore() throws Exception {
        fetchCatalogue();
        ModuleInfo expense = core.getModuleByIdentifier("com.drarezo.expense");

        // After addFavorite the stored state reaches 3 and the flag is set, and the server's
        // detail reports the module as a favourite too.
        core.addFavorite(expense);
        await(() -> core.getModuleByIdentifier("com.drarezo.expense").getState() == 3);
        assertTrue(core.getModuleByIdentifier("com.drarezo.expense").isFavorite());
        assertTrue(MamSdk.restClient().getWidgetDetail("com.drarezo.expense").blockingFirst().getData().isFavorite());

        core.removeFavorite(expense);
        // Removal clears the flag and the local copy, so both are waited for in one condition.
        await(() -> !core.getModuleByIdentifier("com.drarezo.expense").isFavorite() && !core.isExists(expense));
        assertFalse(MamSdk.restClient().getWidgetDetail("com.drarezo.expense").blockingFirst().getData().isFavorite());
    }

    /**
     * Collects only the two terminal progress values: Integer.MAX_VALUE, which
     * assertCompleteWithItsMd5 expects of a finished download, and Integer.MIN_VALUE. The queue
     * holds a single event.
     */
    public static class UpdateEvents {
        final BlockingQueue<MdEvent.RefreshAppUpdateProgressEvent> done = new ArrayBlockingQueue<>(1);

        @Subscribe
        public void onEvent(MdEvent.RefreshAppUpdateProgressEvent event) {
            if (event.getProgress() == Integer.MAX_VALUE || event.getProgress() == Integer.MIN_VALUE) {
                done.add(event);
            }
        }
    }

    /** Downloads the update package as egxt.apk and answers its last event, once it is done. */
    private static MdEvent.RefreshAppUpdateProgressEvent downloadUpdate(String bundle) throws Exception {
        // The subscriber is registered before the download starts so the terminal event cannot be
        // missed; poll answers null if none arrives within 10 seconds.
        UpdateEvents events = new UpdateEvents();
        EventBus.getDefault().register(events);
        try {
            MamSdk.startUpdateAppTask(bundle, URL.CACHE_PATH, "egxt.apk");
            return events.done.poll(10, TimeUnit.SECONDS);
        } finally {
            // Unregistered in every case, or the next download's events would also reach this
            // stale queue.
            EventBus.getDefault().unregister(events);
        }
    }

    private static void assertCompleteWithItsMd5(MdEvent.RefreshAppUpdateProgressEvent event) throws Exception {
        assertEquals(Integer.MAX_VALUE, event.getProgress());
        byte[] file = Files.readAllBytes(Paths.get(event.getPath()));
        // BigInteger with signum 1 reads the digest as a positive number, and %032x pads it back
        // to 32 hex digits; a digest whose first byte is 0x00 would otherwise print 30 digits or
        // fewer.
        assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(file))), event.getxMd5());
    }

    @Test
    public void updateCheckFindsNewerReleaseAndItsPackageDownloads() throws Exception {
        // checkUpdate reports 1.1 as the latest version and flags it as new, and its bundle names
        // the package to download.
        VersionInfo latest = MamSdk.restClient().checkUpdate().blockingFirst().getData().getLatestVersion();
        assertEquals("1.1", latest.getVersion());
        assertTrue(latest.hasNewVersion());

        assertCompleteWithItsMd5(downloadUpdate(latest.getBundle()));
    }

    @Test
    public void theUpdateDownloadMakesMissingFoldersAndKeepsNothingOfALongerEarlierFile() throws Exception {
        String bundle = MamSdk.restClient().checkUpdate().blockingFirst().getData().getLatestVersion().getBundle();
        // the app's files folder was deleted, so the download folder and its parent are missing
        FileUtils.deleteDirectory(new File(URL.CACHE_PATH).getParentFile());
        MdEvent.RefreshAppUpdateProgressEvent first = downloadUpdate(bundle);
        assertCompleteWithItsMd5(first);

        // an earlier download, longer than this one, lies where it goes
        Files.write(Paths.get(first.getPath()), new byte[(int) new File(first.getPath()).length() + 100]);
        assertCompleteWithItsMd5(downloadUpdate(bundle));
    }

    @Test
    public void signedPasswordLoginThenAutoLogin() throws Exception {
        // The login result arrives as a sticky LoginEvent, which is why setup clears sticky events
        // first.
        core.pwdLogin("bob", "bob-pw");

        await(() -> EventBus.getDefault().getStickyEvent(LoginEvent.class) != null);
        assertEquals(MdEvent.Status.Success, EventBus.getDefault().getStickyEvent(LoginEvent.class).getStatus());
        assertTrue(core.getAutoLoginObservable().blockingFirst().isSuccess());
    }

    @Test
    public void feedbackWithAFileReachesTheServer() throws Exception {
        File shot = temp.newFile("shot.png");
        Files.write(shot.toPath(), new byte[]{1, 2, 3});

        // blockingFirst waits for the upload's answer; the server then stores the three bytes
        // under mam/feedback, with "1-" before the file name.
        assertTrue(MamSdk.addFeedback("The mail module is slow", Collections.singletonList(shot.getPath())).blockingFirst().isSuccess());

        assertEquals(3, new File(server.dataDir(), "mam/feedback/1-shot.png").length());
    }

    /** The dialog shown last, once the screen has shown it. */
    private static AlertDialog shownDialog() {
        // Idling first runs the posted show, so the latest dialog is the one this step opened.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        // Idles after the click so the work the dialog posts to the main thread has run before the
        // caller asserts.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapDownloadsThroughTheFileDownloaderAndInstallsThenOpensTheModule() throws Exception {
        // the app's default: bundles come through the file downloader
        initSdk(true);
        // The file downloader is set up and its service bound before the catalogue fetch and the
        // clicks that rely on it.
        MideaFileDownloader.init(app, false);
        DownloadServiceBinding.bind(app);
        fetchCatalogue();
        FragmentActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        // The first click, on a module not yet on disk, downloads it and starts no activity; the
        // second click, once the state is 3, opens the web activity for that identifier.
        ModuleUIHelper.handleModuleClick(activity, core.getModuleByIdentifier("com.drarezo.mail"));
        await(() -> core.getModuleByIdentifier("com.drarezo.mail").getState() == 3);
        assertTrue(new File(URL.getModulePath("com.drarezo.mail"), "index.html").isFile());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ModuleUIHelper.handleModuleClick(activity, core.getModuleByIdentifier("com.drarezo.mail"));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebHelper.WEB_ACTIVITY, web.getComponent().getClassName());
        assertEquals("com.drarezo.mail", web.getStringExtra(WebHelper.EXTRA_IDENTIFIER));
    }

    @Test
    public void updateDialogsOfAnInstalledModuleWithANewerReleaseOpenIt() throws Exception {
        fetchCatalogue();
        core.update(core.getModuleByIdentifier("com.drarezo.mail"));
        await(() -> core.getModuleByIdentifier("com.drarezo.mail").getState() == 3);
        ModuleInfo mail = core.getModuleByIdentifier("com.drarezo.mail");
        // Lowers only this in-memory copy, which is the one passed to the click below.
        mail.setOldBuildNo("11"); // the release installed before the server's 12
        FragmentActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        // The click shows an update dialog titled with the module's name; its cancel button
        // carries the enter label and opens the module.
        ModuleUIHelper.handleModuleClick(activity, mail);
        AlertDialog rocket = shownDialog();
        assertEquals("Mail has a new version", ((TextView) rocket.findViewById(R.id.title)).getText().toString());
        Button enter = rocket.findViewById(R.id.cancel_btn);
        assertEquals(app.getString(R.string.app_update_dialog_enter), enter.getText().toString());
        enter.performClick();
        assertEquals("com.drarezo.mail", shadowOf(activity).getNextStartedActivity().getStringExtra(WebHelper.EXTRA_IDENTIFIER));

        ModuleUIHelper.showUpdateDialog(activity, mail);
        // The ok button of the same dialog also opens the module, and it finishes the calling
        // activity as well.
        shownDialog().findViewById(R.id.ok_btn).performClick();
        assertEquals("com.drarezo.mail", shadowOf(activity).getNextStartedActivity().getStringExtra(WebHelper.EXTRA_IDENTIFIER));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteConfirmRemovesAndCheckModuleStopsBannedAndNotAddedModules() throws Exception {
        fetchCatalogue();
        FragmentActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        ModuleUIHelper.showDeleteConfirmDialog(activity, core.getModuleByIdentifier("com.drarezo.mail"));
        // Confirming the deletion clears the favourite flag in the background, hence the wait.
        click(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        await(() -> !core.getModuleByIdentifier("com.drarezo.mail").isFavorite());

        // checkModule answers false for a module that has not been added and shows the add tip;
        // that dialog's positive button opens ModuleDetailActivity.
        assertFalse(ModuleUIHelper.checkModule(activity, core.getModuleByIdentifier("com.drarezo.expense"), false));
        AlertDialog addFirst = shownDialog();
        assertEquals(app.getString(R.string.module_add_tips), ((TextView) addFirst.findViewById(android.R.id.message)).getText().toString());
        click(addFirst, DialogInterface.BUTTON_POSITIVE);
        assertEquals(ModuleDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ModuleDao.getInstance(app).deprecate("com.drarezo.schedule"); // the server has withdrawn it
        // After deprecate, checkModule answers false and shows the ban message; with true as its
        // last argument, the dialog's positive button finishes the activity.
        assertFalse(ModuleUIHelper.checkModule(activity, core.getModuleByIdentifier("com.drarezo.schedule"), true));
        AlertDialog banned = shownDialog();
        assertEquals(app.getString(R.string.module_is_ban), ((TextView) banned.findViewById(android.R.id.message)).getText().toString());
        click(banned, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void detailReorderAndStateRepair() throws Exception {
        // Fetching one module's detail before any catalogue fetch already stores that module, with
        // build number 5.
        core.getWidgetDetail("com.drarezo.expense").blockingFirst();
        assertEquals("5", core.getModuleByIdentifier("com.drarezo.expense").getBuildNo());
        fetchCatalogue();
        ModuleInfo mail = core.getModuleByIdentifier("com.drarezo.mail");
        ModuleInfo expense = core.getModuleByIdentifier("com.drarezo.expense");
        ModuleInfo schedule = core.getModuleByIdentifier("com.drarezo.schedule");
        core.addFavorite(Arrays.asList(expense, schedule), false);
        await(() -> core.getModuleByIdentifier("com.drarezo.schedule").isFavorite());

        // updateFavorite takes the old list and the new list and answers the identifiers in the
        // new order.
        assertEquals(Arrays.asList("com.drarezo.schedule", "com.drarezo.mail", "com.drarezo.expense"),
                core.updateFavorite(Arrays.asList(mail, expense, schedule), Arrays.asList(schedule, mail, expense)).blockingFirst().getData());
        // Only expense is sent to updateSort; the next line waits until the server reports expense
        // first.
        core.updateSort(new String[]{"com.drarezo.expense"});
        // an empty sort leaves the order as it is and answers it
        await(() -> "com.drarezo.expense".equals(((List<?>) MamSdk.restClient().sort(new String[0]).blockingFirst().getData()).get(0)));

        // a download and an unzip cut short, and files on disk the store forgot
        ModuleDao.getInstance(app).setState("com.drarezo.expense", 5);
        ModuleDao.getInstance(app).setState("com.drarezo.schedule", 2);
        Files.createDirectories(Paths.get(URL.getModulePath("com.drarezo.mail")));
        Files.write(Paths.get(URL.getModulePath("com.drarezo.mail"), "index.html"), new byte[0]);
        // fixState maps the interrupted states back, 5 to 0 and 2 to 1, and sets mail to 3 because
        // its folder holds an index.html, even an empty one.
        core.fixState();
        assertEquals(0, core.getModuleByIdentifier("com.drarezo.expense").getState());
        assertEquals(1, core.getModuleByIdentifier("com.drarezo.schedule").getState());
        assertEquals(3, core.getModuleByIdentifier("com.drarezo.mail").getState());
    }

    @Test
    public void bundledWebRuntimeIsUnpacked() {
        // unzipApp unpacks the bundled web runtime into CORDOVA_PATH, which is checked here
        // through v8/cordova.js.
        core.unzipApp();

        assertTrue(new File(URL.CORDOVA_PATH, "v8/cordova.js").isFile());
    }
}
