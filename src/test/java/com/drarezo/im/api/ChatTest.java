/*
 * Runs the IM SDK against a local StubServer. Each test starts the server with a fresh data
 * folder, points MIMClient at its message port, and registers listeners for unread totals, team
 * notices and recalls on a lifecycle it controls. ImPeer logs a second account, or a second
 * platform of the same account, into the same server, so a test can send as that client and read
 * what it receives. Callbacks reach the test through the main looper, so the helpers idle it after
 * connecting and on every poll. After each test the client disconnects, the lifecycle is destroyed
 * and the server stops.
 */
package com.drarezo.im.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleRegistry;
import android.os.Looper;

import com.drarezo.im.api.listener.MessageListener;
import com.drarezo.im.api.listener.TeamNoticeListener;
import com.drarezo.im.api.manager.ChatManager;
import com.drarezo.im.api.manager.MessageManager;
import com.drarezo.im.api.manager.SessionManager;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import stubserver.ImPeer;
import stubserver.ImService;
import stubserver.StubServer;

/** Messages between the SDK's user (apptest1001) and another client talking to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * The one-to-one session id shared by the two accounts, used as the sid for direct messages.
     */
    private static final String P2P = "apptest1001_apptest1002";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StubServer server;
    private LifecycleRegistry lifecycle;
    /**
     * Each list is filled only by the listeners registered in start, which run when the main
     * looper is idled.
     */
    private final List<Integer> unread = new ArrayList<>();
    private final List<IMMessage> recalled = new ArrayList<>();
    private final List<IMMessage> notices = new ArrayList<>();

    @Before
    public void start() throws Exception {
        System.setProperty("im.msgPort", "0");
        server = StubServer.start(0, data.newFolder());
        // The message port is read back from the running server, not fixed, so the client reaches
        // the port the server actually opened.
        MIMClient.builder(RuntimeEnvironment.getApplication()).appkey("egxt")
                .msgServer("localhost").msgPort(ImService.of(server).msgPort()).init();
        // The registry's owner lambda returns the registry itself, so it acts as its own
        // LifecycleOwner; it is marked CREATED before any listener is registered.
        lifecycle = new LifecycleRegistry(() -> lifecycle);
        lifecycle.markState(Lifecycle.State.CREATED);
        // The cast picks the registerListener overload that takes a callback of the unread total.
        MIMClient.registerListener(lifecycle, (Function1<Integer, Unit>) total -> {
            unread.add(total);
            return Unit.INSTANCE;
        });
        MIMClient.registerListener(lifecycle, (TeamNoticeListener) notices::add);
        MIMClient.registerListener(lifecycle, new MessageListener() {
            @Override
            public void recall(List<IMMessage> msgs) {
                recalled.addAll(msgs);
            }
        });
    }

    @After
    public void stop() {
        MIMClient.disconnect();
        lifecycle.markState(Lifecycle.State.DESTROYED);
        server.stop();
    }

    /**
     * Connects as apptest1001 and idles the main looper so that login callbacks have run before
     * the test asserts anything.
     */
    private static void connect() {
        MIMClient.connect(MIMSdkOption.builder().username("apptest1001").empId("e1").accessToken("token").build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 300 times at 20 ms, about 6 seconds, idling the main looper each time; on
     * timeout it returns without failing, so the assertion that follows reports the miss.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static IMMessage text(String sid, String body) {
        return new IMMessage(sid, MessageType.MESSAGE_CHAT, MessageType.SubType.MESSAGE_CHAT_COMMON, body);
    }

    @Test
    public void aSentMessageReachesTheOtherUser() throws Exception {
        connect();
        try (ImPeer other = new ImPeer(server, "apptest1002", "android")) {
            // apptest1002 is passed as the mention target, which the peer sees as the first entry
            // of the message's "at" array.
            IMMessage sent = ChatManager.get().send(text(P2P, "hi"), "apptest1002");
            assertEquals(IMMessage.DeliveryState.SUCCESS.state, sent.getMsgDeliveryState());
            JsonObject msg = other.push("message").getAsJsonObject("msg");
            assertEquals(sent.getMid(), msg.get("mid").getAsString());
            assertEquals("hi", msg.get("body").getAsString());
            assertEquals("apptest1002", msg.getAsJsonArray("at").get(0).getAsString());
        }
    }

    @Test
    public void aReceivedMessageIsCountedUntilReadAndItsSenderHearsTheReceipt() throws Exception {
        connect();
        try (ImPeer other = new ImPeer(server, "apptest1002", "android")) {
            // The peer sends to session t1 and mentions apptest1001; the server's reply gives the
            // mid that the read receipt must later name.
            String mid = other.request("{\"op\":\"send\",\"msg\":{\"sid\":\"t1\",\"type\":1,\"subtype\":0,\"body\":\"@you\",\"fName\":\"Two\"},\"at\":[\"apptest1001\"]}")
                    .get("mid").getAsString();
            // Waits until the unread listener has reported a total of 1.
            await(() -> unread.contains(1));
            assertEquals(1, SessionManager.get().query("t1").getUnread());
            assertEquals(1, MessageManager.get().queryAtMsgCount(false, 0));

            // Marking t1 read must clear its unread count and send the sender a read receipt
            // naming this account and the message's mid.
            ChatManager.get().read("t1");
            assertEquals(0, SessionManager.get().query("t1").getUnread());
            JsonObject receipt = other.push("read");
            assertEquals("apptest1001", receipt.get("account").getAsString());
            assertEquals(mid, receipt.getAsJsonArray("mids").get(0).getAsString());
        }
    }

    @Test
    public void aRecalledMessageBecomesANoticeForBothUsers() throws Exception {
        connect();
        try (ImPeer other = new ImPeer(server, "apptest1002", "android")) {
            IMMessage sent = ChatManager.get().send(text(P2P, "oops"));
            // Recalling rewrites the stored message's subtype to the given notice type, which the
            // next lines check in the store.
            ChatManager.get().recall(sent, "One", MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL2);
            assertEquals(MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL2,
                    MessageManager.get().queryById(sent.getId()).getMessageSubType());
            // The recall listener's call is delivered through the main looper, so it must be idled
            // before checking recalled.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(sent, recalled.get(0));
            JsonObject recall = other.push("recall");
            assertEquals(sent.getMid(), recall.get("mid").getAsString());
            assertEquals("One", recall.get("name").getAsString());
        }
    }

    @Test
    public void messagesSentWhileAwayArriveAtLoginAndTodosCount() throws Exception {
        // The peer sends while this client is still offline, so the message can only arrive
        // through the login in connect.
        try (ImPeer other = new ImPeer(server, "apptest1002", "android")) {
            other.request("{\"op\":\"send\",\"msg\":{\"sid\":\"" + P2P + "\",\"type\":1,\"subtype\":0,\"body\":\"later\",\"fName\":\"Two\"}}");
        }
        connect();
        assertEquals("Two", SessionManager.get().query(P2P).getName());
        String mid = MessageManager.get().query("SELECT mid FROM message WHERE sid = ?", P2P).get(0).getString("mid");
        try (ImPeer pc = new ImPeer(server, "apptest1001", "pc")) {
            pc.request("{\"op\":\"todo\",\"mids\":[\"" + mid + "\"],\"todo\":true}");
            await(() -> MessageManager.get().getTodoMsgCount(0) == 1);
            assertEquals(1, MessageManager.get().getTodoMsgCount(0));
        }
        // The stored row is parsed back into an IMMessage to show that the body kept the text sent
        // while offline.
        assertEquals("later", MessageManager.get().parse(
                MessageManager.get().query("SELECT * FROM message WHERE mid = ?", mid).get(0), new IMMessage()).getBody());
    }

    @Test
    public void aTeamsSessionBegunBeforeTheTeamWasLoadedTakesTheTeamsName() throws Exception {
        connect();
        // Disconnecting right after login means the team created next is not loaded until the
        // second connect.
        MIMClient.disconnect();
        String team;
        try (ImPeer other = new ImPeer(server, "apptest1002", "android")) {
            team = other.request("{\"op\":\"createTeam\",\"name\":\"Dinner\",\"accounts\":[\"apptest1001\"],\"appkeys\":[\"egxt\"]}")
                    .get("team_id").getAsString();
        }
        // its first message came while the team list was loading
        IMMessage first = text(team, "dinner at 7");
        first.setFId("apptest1002");
        first.setFName("Two");
        // Storing the message locally opens its session under the sender's name "Two", because the
        // team is not yet known.
        MessageManager.get().createOrUpdate(first);
        assertEquals("Two", SessionManager.get().query(team).getName());

        connect();
        // Reconnecting loads the team list, and the existing session takes the team's name
        // "Dinner".
        assertEquals("Dinner", SessionManager.get().query(team).getName());
    }

    @Test
    public void aTeamOwnersBulletinIsHeardAsATeamNotice() throws Exception {
        connect();
        try (ImPeer owner = new ImPeer(server, "apptest1002", "android")) {
            // A message with this type and subtype pair, sent by the team's owner, is expected to
            // reach the notice listener with its body and session id.
            owner.request("{\"op\":\"send\",\"msg\":{\"sid\":\"t2\",\"type\":2,\"subtype\":103,\"body\":\"Lunch at 12\",\"fName\":\"Two\"}}");
        }
        await(() -> !notices.isEmpty());
        assertEquals("Lunch at 12", notices.get(0).getBody());
        assertEquals("t2", notices.get(0).getSid());
    }
}
