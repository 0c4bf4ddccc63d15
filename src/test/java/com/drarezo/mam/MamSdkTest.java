package com.drarezo.mam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.branoro.common.sdk.util.URL;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.database.MamOpenHelper;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.model.VersionInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MamSdkTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private StubServer server;
    private Application app;
    private ModuleBean core;

    @Before
    public void startServerAndSdk() throws Exception {
        server = StubServer.start(0, temp.newFolder());
        app = RuntimeEnvironment.getApplication();
        URL.init(app);
        // the SDK's singletons outlive a test's application
        for (Class<?> type : new Class<?>[]{ModuleBean.class, MamOpenHelper.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        EventBus.getDefault().removeAllStickyEvents();
        String mam = "http://localhost:" + server.httpPort() + "/mam/";
        MamSdk.builder().context(app).appKey("egxt").isDebug(false).autoUpdateAll(false)
                .defaultMamUrl(mam).mamApi(mam).useFileDownloader(false).withCardInfo(true).init();
        MamSdk.refresh("e100", "muc-token", "alice", "alice-pw");
        core = ModuleBean.getInstance(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void fetchCatalogue() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        core.getWidgets(done::countDown, false);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(50);
        }
    }

    @Test
    public void catalogueIsFetchedAndStored() throws Exception {
        fetchCatalogue();

        ModuleInfo mail = core.getModuleByIdentifier("com.drarezo.mail");
        assertEquals("Office", mail.getCategoryName());
        assertEquals("12", mail.getBuildNo());
        assertTrue(mail.isFavorite());
        assertFalse(core.getModuleByIdentifier("com.drarezo.expense").isFavorite());
        assertEquals(2, core.category().size());
        assertEquals("com.drarezo.schedule", core.queryModuleByKeyword("sched", 0, Long.MAX_VALUE).get(0).getIdentifier());
        assertTrue(core.queryModuleByKeyword("%", 0, Long.MAX_VALUE).isEmpty());
    }

    @Test
    public void moduleDownloadsAndUnzipsToItsFolder() throws Exception {
        fetchCatalogue();
        ModuleInfo schedule = core.getModuleByIdentifier("com.drarezo.schedule");

        core.update(schedule);

        await(() -> core.getModuleByIdentifier("com.drarezo.schedule").getState() == 3);
        assertTrue(new File(URL.getModulePath("com.drarezo.schedule"), "index.html").isFile());
        assertTrue(core.isExits(schedule));
        assertFalse(core.isDownloadedPackExits(schedule));
        assertEquals("21", core.getModuleByIdentifier("com.drarezo.schedule").getOldBuildNo());
    }

    @Test
    public void favouriteAddAndRemoveReachServerAndStore() throws Exception {
        fetchCatalogue();
        ModuleInfo expense = core.getModuleByIdentifier("com.drarezo.expense");

        core.addFavorite(expense);
        await(() -> core.getModuleByIdentifier("com.drarezo.expense").getState() == 3);
        assertTrue(core.getModuleByIdentifier("com.drarezo.expense").isFavorite());
        assertTrue(MamSdk.restClient().getWidgetDetail("com.drarezo.expense").blockingFirst().getData().isFavorite());

        core.removeFavorite(expense);
        await(() -> !core.getModuleByIdentifier("com.drarezo.expense").isFavorite() && !core.isExits(expense));
        assertFalse(MamSdk.restClient().getWidgetDetail("com.drarezo.expense").blockingFirst().getData().isFavorite());
    }

    public static class UpdateEvents {
        final BlockingQueue<MdEvent.RefreshAppUpdateProgressEvent> done = new ArrayBlockingQueue<>(1);

        @Subscribe
        public void onEvent(MdEvent.RefreshAppUpdateProgressEvent event) {
            if (event.getProgress() == Integer.MAX_VALUE || event.getProgress() == Integer.MIN_VALUE) {
                done.add(event);
            }
        }
    }

    @Test
    public void updateCheckFindsNewerReleaseAndItsPackageDownloads() throws Exception {
        VersionInfo latest = MamSdk.restClient().checkUpdate().blockingFirst().getData().getLatestVersion();
        assertEquals("1.1", latest.getVersion());
        assertTrue(latest.hasNewVersion());

        UpdateEvents events = new UpdateEvents();
        EventBus.getDefault().register(events);
        try {
            MamSdk.startUpdateAppTask(latest.getBundle(), URL.CACHE_PATH, "egxt.apk");
            MdEvent.RefreshAppUpdateProgressEvent event = events.done.poll(10, TimeUnit.SECONDS);
            assertEquals(Integer.MAX_VALUE, event.getProgress());
            byte[] file = Files.readAllBytes(Paths.get(event.getPath()));
            assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(file))), event.getxMd5());
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void signedPasswordLoginThenAutoLogin() throws Exception {
        core.pwdLogin("bob", "bob-pw");

        await(() -> EventBus.getDefault().getStickyEvent(LoginEvent.class) != null);
        assertEquals(MdEvent.Status.Success, EventBus.getDefault().getStickyEvent(LoginEvent.class).getStatus());
        assertTrue(core.getAutoLoginObservable().blockingFirst().isSuccess());
    }

    @Test
    public void feedbackWithAFileReachesTheServer() throws Exception {
        File shot = temp.newFile("shot.png");
        Files.write(shot.toPath(), new byte[]{1, 2, 3});

        assertTrue(MamSdk.addFeedback("The mail module is slow", Collections.singletonList(shot.getPath())).blockingFirst().isSuccess());

        assertEquals(3, new File(server.dataDir(), "mam/feedback/1-shot.png").length());
    }
}
