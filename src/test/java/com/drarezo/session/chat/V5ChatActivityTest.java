/*
 * Tests the chat screen and the group notices screen under the ImUi rule, with an ImPeer client as
 * a second user, Two. send has that client post a message of a given type and subtype to a
 * session. unread reads the session's unread count from SessionManager, so tests can wait for
 * messages to arrive before opening a screen. The chat test then reads the messages and sends a
 * mention, and the notices test opens a group's bulletin list.
 */
package com.drarezo.session.chat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.commonui.UtilTestApplication;
import com.drarezo.egxt.R;
import com.drarezo.im.api.manager.SessionManager;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.session.ImUi;
import com.drarezo.session.activity.GroupNoticeActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ImPeer;

@RunWith(RobolectricTestRunner.class)
@Config(application = UtilTestApplication.class)
public class V5ChatActivityTest {

    @Rule
    public ImUi user = new ImUi();

    private static String send(ImPeer peer, String sid, int type, int subtype, String body) throws Exception {
        // The body is placed between quotes as it is, so it must hold no quote or backslash; fName
        // sets the sender name the rows show.
        peer.request("{\"op\":\"send\",\"msg\":{\"sid\":\"" + sid + "\",\"type\":" + type + ",\"subtype\":" + subtype
                + ",\"body\":\"" + body + "\",\"fName\":\"Two\"}}");
        return body;
    }

    private static int unread(String sid) {
        IMSession session = SessionManager.get().query(sid);
        // -1 marks a session not yet stored, so a wait for 0 is not met before the messages
        // arrive.
        return session == null ? -1 : session.getUnread();
    }

    @Test
    public void chatCountsTheUnreadReadsThemAndSendsAMentionPickedAfterAt() throws Exception {
        try (ImPeer peer = new ImPeer(user.server, "apptest1002", "android")) {
            send(peer, "t1", 1, 0, "one");
            send(peer, "t1", 1, 0, "two");
            ImUi.await(() -> unread("t1") == 2);
            V5ChatActivity chat = Robolectric.buildActivity(V5ChatActivity.class,
                    new Intent().putExtra("sid", "t1").putExtra("name", "Project A")).setup().get();
            V5ChatFragment page = (V5ChatFragment) chat.getSupportFragmentManager().findFragmentById(R.id.chat_container);
            // Opening the chat reads the messages and takes the count to 0, while the banner keeps
            // the 2 it opened with.
            ImUi.await(() -> unread("t1") == 0);
            assertEquals("2 unread messages", page.chatUnreadTv.getText().toString());
            assertEquals(View.VISIBLE, page.chatUnreadLayout.getVisibility());
            assertEquals("Two", ((TextView) ImUi.row(page.chatListView, R.id.text, "two").findViewById(R.id.from)).getText().toString());

            EditText input = chat.findViewById(R.id.chat_input);
            // Typing @ opens the member picker dialog; picking position 0, apptest1002, puts the
            // mention before the text typed next.
            input.append("@");
            ImUi.await(() -> ShadowDialog.getLatestDialog() != null);
            ListView members = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            members.performItemClick(null, 0, 0);
            input.append("see you");
            chat.findViewById(R.id.chat_send).performClick();
            // The peer receives the sent message as a message push; its body starts with the
            // mention, and its at list names the picked member.
            JsonObject message = peer.push("message").getAsJsonObject("msg");
            assertEquals("@apptest1002 see you", message.get("body").getAsString());
            assertEquals("[\"apptest1002\"]", message.get("at").toString());
        }
    }

    @Test
    public void noticesShowATeamsBulletinsWithTheirReadState() throws Exception {
        try (ImPeer owner = new ImPeer(user.server, "apptest1002", "android")) {
            // A type 2, subtype 103 message in t2 is the bulletin the notices screen shows.
            send(owner, "t2", 2, 103, "No lunch on Friday");
        }
        ImUi.await(() -> unread("t2") == 1);
        GroupNoticeActivity notices = Robolectric.buildActivity(GroupNoticeActivity.class,
                new Intent().putExtra("sid", "t2").putExtra("name", "Lunch")).setup().get();
        View row = ImUi.row(notices.findViewById(R.id.notice_list), R.id.text, "No lunch on Friday");
        assertEquals("Two", ((TextView) row.findViewById(R.id.from)).getText().toString());
        // The bulletin's read state shows Unread, since the user has not opened it.
        assertEquals("Unread", ((TextView) row.findViewById(R.id.message_read_state)).getText().toString());
    }
}
