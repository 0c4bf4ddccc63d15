package stubserver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branoro.OrgSDK;
import com.bumptech.glide.Glide;
import com.drarezo.favorites.Favorites;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.MIMSdkOption;
import com.drarezo.im.api.manager.MessageManager;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMRawColumn;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The stand-in servers for a screen test, with the app's IM client logged in as apptest1001 (or
 * the user given) and its file, favourites and organisation servers set.
 */
public class ImFixture extends ExternalResource {
    private final TemporaryFolder data = new TemporaryFolder();
    private final String username;
    public StubServer server;

    public ImFixture() {
        this("apptest1001");
    }

    public ImFixture(String username) {
        this.username = username;
    }

    @Override
    protected void before() throws Throwable {
        data.create();
        System.setProperty("im.msgPort", "0");
        server = StubServer.start(0, data.newFolder());
        MIMClient.builder(RuntimeEnvironment.getApplication()).appkey("egxt").msgServer("localhost")
                .msgPort(ImService.of(server).msgPort()).fileHttpV5(url("file/")).init();
        MIMClient.connect(MIMSdkOption.builder().username(username).empId("e1").accessToken("t").build());
        Favorites.Companion.getInstance(RuntimeEnvironment.getApplication()).setUrl(url("favorites/"));
        OrgSDK.setOrgServerUrl(url("contacts/"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    protected void after() {
        MIMClient.disconnect();
        Glide.tearDown();
        server.stop();
        data.delete();
    }

    public String url(String path) {
        return "http://localhost:" + server.httpPort() + "/" + path;
    }

    /** Puts the file on the file service. */
    public void upload(String key, byte[] bytes) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url("file/upload?key=" + URLEncoder.encode(key, "UTF-8"))).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(bytes);
        assertTrue(connection.getResponseCode() == 200);
    }

    /** The stored messages of the session, oldest first, once there are count of them. */
    public static IMMessage[] messages(String sid, int count) {
        await(() -> query(sid).size() >= count);
        List<IMRawColumn> rows = query(sid);
        IMMessage[] messages = new IMMessage[rows.size()];
        for (int i = 0; i < messages.length; i++) {
            messages[i] = MessageManager.get().parse(rows.get(i), new IMMessage());
        }
        return messages;
    }

    private static List<IMRawColumn> query(String sid) {
        return MessageManager.get().query("SELECT * FROM message WHERE sid = ? AND type = 1 ORDER BY id", sid);
    }

    /** Runs the main thread until done, for up to 10 seconds. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A message the peer sends: a JSON "msg" of the sid, sub type and body (quoted JSON). */
    public static String send(String sid, int subtype, String body) {
        return "{\"op\":\"send\",\"msg\":{\"sid\":\"" + sid + "\",\"type\":1,\"subtype\":" + subtype + ",\"fName\":\"Two\",\"body\":"
                + StubServer.GSON.toJson(body) + "}}";
    }
}
