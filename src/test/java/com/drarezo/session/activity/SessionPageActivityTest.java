/*
 * Tests the session list screen and the group assistant screen under the ImUi rule. sessions has a
 * second client send a message to group t1 that mentions the user, and waits until the session is
 * stored. It then opens SessionPageActivity and returns its list, so tests find the Project A row
 * and the to-do header in it. The other tests check the header's EventBus subscription against the
 * page's lifetime, and that the assistant closes when its aid is removed.
 */
package com.drarezo.session.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.branoro.commonui.UtilTestApplication;
import com.branoro.events.AidSessionRemoveEvent;
import com.drarezo.egxt.R;
import com.drarezo.im.api.manager.SessionManager;
import com.drarezo.im.api.manager.UserManager;
import com.drarezo.session.ImUi;
import com.drarezo.session.fragment.V5SessionTeamFragment;
import com.drarezo.todo.TodoHeaderAdapter;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import stubserver.ImPeer;

@RunWith(RobolectricTestRunner.class)
@Config(application = UtilTestApplication.class)
public class SessionPageActivityTest {

    @Rule
    public ImUi user = new ImUi();

    private RecyclerView sessions() throws Exception {
        // The peer is closed once the message is sent; the page lists the stored session.
        try (ImPeer peer = new ImPeer(user.server, "apptest1002", "android")) {
            // The at list names apptest1001, which makes this a mention and gives the header its
            // count of 1.
            peer.request("{\"op\":\"send\",\"at\":[\"apptest1001\"],\"msg\":{\"sid\":\"t1\",\"type\":1,\"subtype\":0,\"body\":\"lunch at noon\",\"fName\":\"Two\"}}");
        }
        // Waiting for the session before building the page puts it in the list from the start.
        ImUi.await(() -> SessionManager.get().query("t1") != null);
        SessionPageActivity page = Robolectric.buildActivity(SessionPageActivity.class).setup().get();
        assertEquals("Messages", ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
        return page.findViewById(R.id.session_list);
    }

    @Test
    public void listsTheSessionsAndOpensOnesChat() throws Exception {
        View row = ImUi.row(sessions(), R.id.message_item_title, "Project A");
        assertEquals("lunch at noon", ((TextView) row.findViewById(R.id.message_item_subtitle)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.message_item_mute).getVisibility());

        row.findViewById(R.id.surface_layout).performClick();
        // The chat is read from the application's shadow, where this row click's started intent is
        // recorded.
        assertEquals("t1", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("sid"));
    }

    @Test
    public void todoHeaderCountsMentionsAndOpensThePhoneAlertsWhileThePcIsOnline() throws Exception {
        // Mocked before sessions opens the page, so the header shows the phone alerts control as
        // on.
        UserManager.get().mockPcOnline(true);
        View header = ImUi.row(sessions(), R.id.content, "To-dos and mentions: 1");
        TextView alerts = header.findViewById(R.id.mobile_remind_on_off);
        assertEquals("Phone alerts on", alerts.getText().toString());

        header.findViewById(R.id.mobile_remind_layout).performClick();
        assertEquals(MuteAlertsActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTodoHeaderLeavesTheEventBusWithItsPage() throws Exception {
        // a fresh bus: pages of other tests are left open
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        // Nulling the static field makes getDefault build a new bus, so subscribers left by
        // earlier tests do not count.
        bus.setAccessible(true);
        bus.set(null, null);
        ActivityController<SessionPageActivity> page = Robolectric.buildActivity(SessionPageActivity.class).setup();
        assertTrue(EventBus.getDefault().hasSubscriberForEvent(TodoHeaderAdapter.RefreshUnread.class));
        // Destroying the page must unregister the header's RefreshUnread subscriber.
        page.destroy();
        assertFalse(EventBus.getDefault().hasSubscriberForEvent(TodoHeaderAdapter.RefreshUnread.class));
    }

    @Test
    public void groupAidListsTeamSessionsAndClosesWhenTheAidIsRemoved() {
        // Type 1 opens the group assistant, which holds the team session fragment.
        V5AidActivity aid = Robolectric.buildActivity(V5AidActivity.class,
                new android.content.Intent().putExtra(V5AidActivity.EXTRA_TYPE, 1)).setup().get();
        assertEquals("Group assistant", ((TextView) aid.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(aid.getSupportFragmentManager().findFragmentById(R.id.container_session) instanceof V5SessionTeamFragment);

        EventBus.getDefault().post(new AidSessionRemoveEvent(1));
        // This is checked straight after post with no waiting, so the finish happens during the
        // post on this thread.
        assertTrue(aid.isFinishing());
    }
}
