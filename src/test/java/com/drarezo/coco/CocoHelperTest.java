/*
 * Calls the CocoHelperKt entry points against a local StubServer and an IM client connected to it,
 * then checks the intent each call starts for the web module screen. start() connects IM, logs the
 * user in, turns the Coco flag on in BuildConfigHelper's lazily loaded properties, records the
 * Coco module as installed and builds a McBaseActivity. stop() undoes the flags and the
 * connections. opened() waits for the started intent and parses its JSON extra, which each test
 * inspects. The image tests first place files where the server or the local cache holds them, then
 * check that each message entry carries a content URI.
 */
package com.drarezo.coco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.branoro.activity.McBaseActivity;
import com.branoro.commonui.UtilTestApplication;
import com.branoro.commonui.util.WebHelper;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.model.ModuleInfo;
import com.drarezo.base.BaseActivity;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.MIMSdkOption;
import com.drarezo.im.api.manager.GroupManager;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.muc.api.MucLogins;
import com.drarezo.util.BuildConfigHelper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

import kotlin.Lazy;
import stubserver.ImFileService;
import stubserver.ImService;
import stubserver.StubServer;

/** apptest1001, owner of the stand-in's team t1, takes the team's chat to the Coco module. */
@RunWith(RobolectricTestRunner.class)
@Config(application = UtilTestApplication.class)
public class CocoHelperTest {
    /**
     * The same identifier is installed as the Coco module and then expected as the target of the
     * opened screen.
     */
    private static final String COCO = "com.drarezo.coco";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StubServer server;
    private Properties buildConfig;
    private McBaseActivity activity;

    @Before
    public void start() throws Exception {
        System.setProperty("im.msgPort", "0");
        server = StubServer.start(0, data.newFolder());
        Application app = RuntimeEnvironment.getApplication();
        // The IM client's message port and file download base both point at this test's server, so
        // fetching members and files goes to it.
        MIMClient.builder(app).appkey("egxt").msgServer("localhost").msgPort(ImService.of(server).msgPort())
                .fileHttpV5("http://localhost:" + server.httpPort() + "/file/").init();
        MIMClient.connect(MIMSdkOption.builder().username("apptest1001").empId("e1").accessToken("token").build());
        // The login JSON's deptNamePath is what later comes back as the role's deptName.
        MucLogins.login(app, "{\"uid\":\"apptest1001\",\"empId\":\"e1\",\"name\":\"One\",\"userDeptInfoList\":[{\"deptNamePath\":\"Company/Research\"}]}");
        // the build that carries Coco, with its module installed
        Field config = BuildConfigHelper.class.getDeclaredField("config$delegate");
        config.setAccessible(true);
        buildConfig = (Properties) ((Lazy<?>) config.get(null)).getValue();
        buildConfig.setProperty("fCoco", "true");
        buildConfig.setProperty("cocoIdentifier", COCO);
        // The helper looks the module up in ModuleDao, so a row with the Coco identifier has to
        // exist before any entry point runs.
        ModuleDao.getInstance(app).insertOrUpdate(new Gson().fromJson("{\"identifier\":\"" + COCO + "\",\"name\":\"Coco\"}", ModuleInfo.class));
        activity = Robolectric.buildActivity(McBaseActivity.class).setup().get();
        // FileProvider keeps the folders of the first test's app for the life of the JVM
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // Clearing the cache makes FileProvider rebuild its roots from the current test's
        // application, so the content URIs asserted below can be built.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stop() {
        // The Properties object outlives the test through the lazy delegate, so the flags are
        // removed here or they would leak into other tests.
        buildConfig.remove("fCoco");
        buildConfig.remove("cocoIdentifier");
        MIMClient.disconnect();
        server.stop();
    }

    /**
     * Tries up to 500 times, idling the main looper and sleeping 10 ms each time, which gives
     * about 5 s; if no intent started, the test fails at the next line.
     */
    private JsonObject opened(String identifier) throws InterruptedException {
        Intent intent = null;
        for (int i = 0; i < 500 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertEquals(WebHelper.WEB_ACTIVITY, intent.getComponent().getClassName());
        assertEquals(identifier, intent.getStringExtra(WebHelper.EXTRA_IDENTIFIER));
        return new Gson().fromJson(intent.getStringExtra(WebHelper.EXTRA_EXTRA), JsonObject.class);
    }

    @SuppressWarnings("unchecked")
    private BaseActivity<Object> base() {
        return (BaseActivity<Object>) (BaseActivity<?>) activity;
    }

    @Test
    public void theOwnerEntersTheGroupsSpaceAndSeesADetail() throws Exception {
        assertTrue(CocoHelperKt.isCocoEnable());
        // The member is fetched with LOCAL_REMOTE from the server, and that fetch is what yields
        // the "owner" role checked below.
        CocoHelperKt.enterCoco(activity, "t1", GroupManager.get().getMember("t1", "apptest1001", "egxt", DataFetchType.LOCAL_REMOTE), "edit");
        JsonObject store = opened(COCO).getAsJsonObject("store");
        assertEquals("groupchat", store.get("sessionType").getAsString());
        assertEquals("Space", store.get("taskType").getAsString());
        JsonObject role = store.getAsJsonObject("roleData");
        assertEquals("owner", role.get("role").getAsString());
        assertEquals("Company/Research", role.get("deptName").getAsString());

        // A card message whose data holds taskId 7 opens the module's "detail" page with that task
        // id in its store.
        IMMessage card = new IMMessage("t1", MessageType.MESSAGE_CHAT, MessageType.SubType.MESSAGE_CHAT_COMMON, "{\"data\":{\"taskId\":7}}");
        CocoHelperKt.detail(activity, card);
        JsonObject detail = opened(COCO);
        assertEquals("detail", detail.get("name").getAsString());
        assertEquals(7, detail.getAsJsonObject("store").get("taskId").getAsInt());
    }

    @Test
    public void aTaskTakesTheMessagesImageOnceDownloaded() throws Exception {
        // ImFileService.file gives where the server keeps bucket b1's file under this key; the
        // helper downloads it to ImMessageFileHelper.filePath(key), and the last assertion reads
        // it back there.
        String key = "/chat/a/apptest1002/1/f/e";
        File kept = ImFileService.file(server.dataDir(), "b1", key);
        kept.getParentFile().mkdirs();
        Files.write(kept.toPath(), "picture".getBytes(StandardCharsets.UTF_8));
        IMMessage image = new IMMessage("t1", MessageType.MESSAGE_CHAT, MessageType.SubType.MESSAGE_CHAT_IMAGE,
                "{\"fileKey\":\"" + key + "\",\"bucketId\":\"b1\"}");

        CocoHelperKt.createTask(base(), "t1", image, TaskType.Space);
        JsonObject store = opened(COCO).getAsJsonObject("store");
        // An image message is summarised as "[Image]" in the task content.
        assertEquals("[Image]", store.get("content").getAsString());
        Uri shared = Uri.parse(store.getAsJsonArray("messages").get(0).getAsJsonObject().get("filePath").getAsString());
        assertEquals("content", shared.getScheme());
        assertEquals("picture", new String(Files.readAllBytes(new File(ImMessageFileHelper.filePath(key)).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aTaskTakesAnImageKnownByItsTaskIdOnceDownloaded() throws Exception {
        // With no bucket and the task id used as the key, the file is placed where the server will
        // look for it.
        File kept = ImFileService.file(server.dataDir(), "", "task9");
        kept.getParentFile().mkdirs();
        Files.write(kept.toPath(), "picture".getBytes(StandardCharsets.UTF_8));
        IMMessage image = new IMMessage("t1", MessageType.MESSAGE_CHAT, MessageType.SubType.MESSAGE_CHAT_IMAGE, "{\"taskId\":\"task9\"}");

        CocoHelperKt.createTask(base(), "t1", image, TaskType.Space);
        JsonObject store = opened(COCO).getAsJsonObject("store");
        assertEquals("content", Uri.parse(store.getAsJsonArray("messages").get(0).getAsJsonObject().get("filePath").getAsString()).getScheme());
        assertEquals("picture", new String(Files.readAllBytes(new File(ImMessageFileHelper.filePath("task9")).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aBoeTaskTakesARichTextOnceEachImageIsInPlaceOrFailed() throws Exception {
        // k1 is placed in the local cache beforehand, while "gone" is neither cached nor on the
        // server, so the two images take different paths.
        Files.write(new File(ImMessageFileHelper.filePath("k1")).toPath(), "picture".getBytes(StandardCharsets.UTF_8));
        IMMessage rich = new IMMessage("t1", MessageType.MESSAGE_CHAT, MessageType.SubType.MESSAGE_CHAT_RICHTEXT,
                "[{\"type\":\"text\",\"text\":\"look\"},{\"type\":\"image\",\"fileKey\":\"k1\"},{\"type\":\"image\",\"fileKey\":\"gone\"}]");

        CocoHelperKt.createBOETask(base(), "t1", "com.drarezo.boe", rich, TaskType.Space);
        JsonObject store = opened("com.drarezo.boe").getAsJsonObject("store");
        // Each part is followed by "\r\n", and both images count as "[Image]" whether or not they
        // were found.
        assertEquals("look\r\n[Image]\r\n[Image]\r\n", store.get("content").getAsString());
        JsonArray parts = store.getAsJsonArray("messages").get(0).getAsJsonObject().getAsJsonArray("data");
        assertEquals("content", Uri.parse(parts.get(1).getAsJsonObject().get("filePath").getAsString()).getScheme());
        // The image that could not be fetched still gets a content URI, so the task opens once
        // every image is either in place or has failed.
        assertEquals("content", Uri.parse(parts.get(2).getAsJsonObject().get("filePath").getAsString()).getScheme());
    }
}
