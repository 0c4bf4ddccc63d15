/*
 * Sends a text from the chat screen as the user, has a second client mark it read, and checks the
 * read state end to end. The stored message gains that reader, and tapping its row opens
 * MessageReadActivity, which lists the other member as unread and the reader as read. A reader row
 * then opens the contact card.
 */
package com.drarezo.session.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.branoro.TestConnectApplication;
import com.drarezo.contacts.activity.V5VCardActivity;
import com.drarezo.egxt.R;
import com.drarezo.session.ImUi;
import com.drarezo.session.activity.MessageReadActivity;
import com.drarezo.session.chat.V5ChatActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import stubserver.ImFixture;
import stubserver.ImPeer;

/** apptest1001's message in "Project A" (t1), read by apptest1002 and not yet by apptest1003. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestConnectApplication.class)
public class MessageReadAdapterV5Test {

    @Rule
    public ImFixture im = new ImFixture();

    @Test
    public void theUsersMessageInATeamShowsWhoReadItAndARowOpensTheirCard() throws Exception {
        V5ChatActivity chat = Robolectric.buildActivity(V5ChatActivity.class,
                new Intent().putExtra("sid", "t1").putExtra("name", "Project A")).setup().get();
        ((EditText) chat.findViewById(R.id.chat_input)).append("minutes");
        chat.findViewById(R.id.chat_send).performClick();
        // The mid stays null until the server has taken the message, and the read receipt needs
        // it.
        ImFixture.await(() -> ImFixture.messages("t1", 1)[0].getMid() != null);
        String mid = ImFixture.messages("t1", 1)[0].getMid();
        try (ImPeer two = new ImPeer(im.server, "apptest1002", "android")) {
            // The second client sends a read receipt naming that mid, then closes.
            two.request("{\"op\":\"read\",\"mids\":[\"" + mid + "\"]}");
        }
        ImFixture.await(() -> !ImFixture.messages("t1", 1)[0].getReaders().isEmpty());
        // Exactly one reader, apptest1002, is recorded; apptest1003 has not read it.
        assertEquals(Collections.singletonList("apptest1002"), ImFixture.messages("t1", 1)[0].getReaders());

        ImUi.row(chat.findViewById(R.id.chat_list_view), R.id.text, "minutes").performClick();
        Intent readers = shadowOf(chat).getNextStartedActivity();
        assertEquals(MessageReadActivity.class.getName(), readers.getComponent().getClassName());
        MessageReadActivity read = Robolectric.buildActivity(MessageReadActivity.class, readers).setup().get();
        // This row is looked up without a click; it only has to be found in the unread list.
        ImUi.row((RecyclerView) read.findViewById(R.id.unread_list), R.id.name, "apptest1003");
        ImUi.row((RecyclerView) read.findViewById(R.id.read_list), R.id.name, "apptest1002").performClick();
        Intent card = shadowOf(read).getNextStartedActivity();
        assertEquals(V5VCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("apptest1002", card.getStringExtra("uid"));
        // The card opens with the reader's uid and the app key egxt.
        assertEquals("egxt", card.getStringExtra("appkey"));
    }
}
