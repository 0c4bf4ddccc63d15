/*
 * Checks NotificationBean against a local StubServer. Before each test, the IM client is pointed
 * at the server's message port, and NotificationBean is given a channel builder whose callback
 * creates each channel on the NotificationManager. One test counts the channels that callback
 * made. The other connects as apptest1001, has a second peer send it a text, then idles the main
 * looper until a notification is posted, and checks its title, its text and the session id carried
 * by its tap intent. @After disconnects the client and stops the server, so each test starts
 * without either.
 */
package com.branoro.bean;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Looper;

import com.branoro.commonui.CommonApplication;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.MIMSdkOption;
import com.drarezo.im.impl.Listeners;
import com.drarezo.session.bean.V5SessionBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.reactivex.Observable;

import java.lang.reflect.Field;
import java.util.List;

import stubserver.ImPeer;
import stubserver.ImService;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = NotificationBeanTest.App.class)
public class NotificationBeanTest {

    /**
     * Application under test. getLastUid names apptest1001, the same user the second test connects
     * as, and logout completes without emitting any value.
     */
    public static class App extends CommonApplication {
        @Override
        public String getLastUid() {
            return "apptest1001";
        }

        @Override
        public Observable<String> logout() {
            return Observable.empty();
        }
    }

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StubServer server;
    private NotificationManager manager;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, so the real port is read back through
        // ImService.of(server).msgPort() below rather than assumed.
        System.setProperty("im.msgPort", "0");
        server = StubServer.start(0, data.newFolder());
        // as in a new process: none of the IM listeners an earlier test's ConnectApplication set
        Field listeners = Listeners.class.getDeclaredField("ALL");
        // ALL is static, hence get(null). setAccessible lets the test reach the field whatever its
        // declared visibility.
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).removeIf(listener -> listener.getClass().getName().startsWith("com.branoro.ConnectApplication$"));
        // The client is set up afresh for each test, against localhost and the port the server
        // actually bound.
        MIMClient.builder(RuntimeEnvironment.getApplication()).appkey("egxt")
                .msgServer("localhost").msgPort(ImService.of(server).msgPort()).init();
        manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The callback is handed the manager with each id and name pair from the builder,
        // msg/Messages and other/Other, and creates that channel at IMPORTANCE_HIGH.
        NotificationBean.getInstance().initComponent(Activity.class, Activity.class, Activity.class, V5SessionBean.Companion.getInstance(),
                new NotificationBean.ChannelBuilder().msgId("msg").msgName("Messages").otherId("other").otherName("Other")
                        .callback((manager, id, name) -> manager.createNotificationChannel(
                                new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH))));
    }

    @After
    public void stop() {
        MIMClient.disconnect();
        server.stop();
    }

    @Test
    public void theChannelsAreCreatedThroughTheCallback() {
        // One channel for msg and one for other, both made by the callback during initComponent.
        assertEquals(2, manager.getNotificationChannels().size());
    }

    @Test
    public void aMessageFromAnotherUserIsNotifiedAndOpensItsChat() throws Exception {
        // Connect as the user the App reports as last uid, so the message sent below arrives from
        // someone else.
        MIMClient.connect(MIMSdkOption.builder().username("apptest1001").empId("e1").accessToken("token").build());
        try (ImPeer other = new ImPeer(server, "apptest1002", "android")) {
            // The sid joins both user names, and fName Two is the name the notification is
            // expected to show as its title.
            other.request("{\"op\":\"send\",\"msg\":{\"sid\":\"apptest1001_apptest1002\",\"type\":1,\"subtype\":0,\"body\":\"hello\",\"fName\":\"Two\"}}");
        }
        // Delivery is asynchronous. The loop polls up to 300 times, 20 ms apart (about 6 seconds),
        // idling the main looper each pass so work posted there runs, and it stops as soon as any
        // notification exists.
        for (int i = 0; i < 300 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Two", notification.extras.getString(Notification.EXTRA_TITLE));
        // The text joins sender and body: "Two" and "hello" give "Two: hello".
        assertEquals("Two: hello", notification.extras.getString(Notification.EXTRA_TEXT));
        // The content intent's saved Intent carries the sid, which is how a tap reaches this chat.
        assertEquals("apptest1001_apptest1002", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("sid"));
    }
}
