/*
 * Robolectric tests of a group's shared-file screens: RoamingFileActivity with its type tabs, its
 * search and its two-step delete, plus the member list and one member's message record. A second
 * user, connected through ImPeer, sends file messages to group t1 via files. The tests then open
 * screens with start, lay RecyclerViews out at a fixed size with rows so their children exist, and
 * read TextViews with text. ImFixture's await polls until the asynchronous loading has settled
 * before each assertion.
 */
package com.drarezo.session.roaming;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.ImFixture.await;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.branoro.TestConnectApplication;
import com.drarezo.egxt.R;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.session.activity.ChatFileActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubserver.ImFixture;
import stubserver.ImPeer;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestConnectApplication.class)
public class RoamingFileActivityTest {
    /**
     * The rule supplies im.server, which each ImPeer connects to, and im.upload, which stores file
     * content under a key.
     */
    @Rule
    public ImFixture im = new ImFixture();

    /** The peer sends files of these names to group t1 (owned by the user). */
    private static IMMessage[] files(ImPeer peer, String... names) throws Exception {
        // Each name becomes one send to t1 from sender type 7, with fileKey /chat/a/<name>, fname
        // <name> and fSize 10. The returned array holds t1's last names.length messages, and the
        // first test treats files[0] as the plan.doc message.
        for (String name : names) {
            peer.request(ImFixture.send("t1", 7, "{\"fileKey\":\"/chat/a/" + name + "\",\"fname\":\"" + name + "\",\"fSize\":10}"));
        }
        return ImFixture.messages("t1", names.length);
    }

    /**
     * setup takes the activity through create, start and resume before it is returned.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The list's rows (laid out), by the text of their view of the id. */
    private static List<View> rows(RecyclerView list) {
        // A RecyclerView only creates child views when it is laid out. The list is measured 480 px
        // wide and at most 4000 px high, then laid out at its measured height, so rows beyond that
        // height are not returned. The tab strip is read the same way.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String text(View row, int id) {
        // An id of 0 means the row itself is the TextView, which is how the tab rows are read.
        return ((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString();
    }

    @Test
    public void filesByTypeOneOpensAndTheOwnerDeletesOne() throws Exception {
        // Only plan.doc is given content, because it is the one file opened later.
        im.upload("/chat/a/plan.doc", "plan".getBytes());
        try (ImPeer peer = new ImPeer(im.server, "apptest1002", "android")) {
            IMMessage[] files = files(peer, "plan.doc", "sheet.xls", "photos.zip", "notes.txt");
            RoamingFileActivity roaming = start(RoamingFileActivity.class, new Intent().putExtra("sid", "t1"));
            await(() -> roaming.list.getAdapter().getItemCount() == 4);
            List<String> tabs = new ArrayList<>();
            rows(roaming.tabLayout).forEach(tab -> tabs.add(text(tab, 0)));
            // Counts follow the extensions: .doc goes under Word, .xls under Excel, .zip under Zip
            // and .txt under Other. That leaves PPT and PDF at 0, and All shows no count.
            assertEquals("[All, Word 1, Excel 1, PPT 0, PDF 0, Zip 1, Other 1]", tabs.toString());

            // The Word tab at index 1 filters the list down to plan.doc alone.
            rows(roaming.tabLayout).get(1).performClick();
            View row = rows(roaming.list).get(0);
            assertEquals(1, roaming.list.getAdapter().getItemCount());
            assertEquals("plan.doc", text(row, R.id.name));

            // Clicking the row's content starts a screen whose "message" extra is the file's
            // message. ChatFileActivity's open button then starts an ACTION_VIEW intent typed
            // application/msword, but not at once, hence the await.
            row.findViewById(R.id.content).performClick();
            Intent open = shadowOf(roaming).getNextStartedActivity();
            assertEquals(files[0], open.getSerializableExtra("message"));
            ChatFileActivity file = start(ChatFileActivity.class, open);
            file.findViewById(R.id.open).performClick();
            await(() -> shadowOf(file).peekNextStartedActivity() != null);
            Intent view = shadowOf(file).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("application/msword", view.getType());

            RoamingFileListAdapter.ItemViewHolder holder = (RoamingFileListAdapter.ItemViewHolder) roaming.list.getChildViewHolder(row);
            // The first click only changes the button to the confirm text, and the second deletes
            // the file. The peer then receives a recall push whose mid is the file message's id.
            holder.getDeleteBtn().performClick();
            assertEquals(roaming.getString(R.string.p_session_confirm_delete), holder.getDeleteBtn().getText().toString());
            holder.getDeleteBtn().performClick();
            await(() -> roaming.list.getAdapter().getItemCount() == 0);
            assertEquals(files[0].getMid(), peer.push("recall").get("mid").getAsString());
            // Back on All, 3 of the 4 files show, so the deleted one is not loaded again.
            rows(roaming.tabLayout).get(0).performClick();
            assertEquals("the deleted file stays away", 3, roaming.list.getAdapter().getItemCount());
        }
    }

    @Test
    public void aRecallEndingAfterItsRowShowsAnotherFileRemovesTheRecalledOne() throws Exception {
        try (ImPeer peer = new ImPeer(im.server, "apptest1002", "android")) {
            files(peer, "plan.doc", "sheet.xls");
            RoamingFileActivity roaming = start(RoamingFileActivity.class, new Intent().putExtra("sid", "t1"));
            await(() -> roaming.list.getAdapter().getItemCount() == 2);
            rows(roaming.tabLayout).get(1).performClick();
            // The row is deleted on the Word tab, and the Excel tab is chosen before the recall
            // completes, so the same row now shows sheet.xls. When the recall ends, only plan.doc
            // may go: sheet.xls stays listed and the Word count drops to 0.
            TextView delete = rows(roaming.list).get(0).findViewById(R.id.action_delete);
            delete.performClick();
            delete.performClick();
            rows(roaming.tabLayout).get(2).performClick();
            assertEquals("sheet.xls", text(rows(roaming.list).get(0), R.id.name));
            // Seeing "Word 0" on the tab means the recall has finished.
            await(() -> text(rows(roaming.tabLayout).get(1), 0).equals("Word 0"));
            assertEquals(1, roaming.list.getAdapter().getItemCount());
            assertEquals("sheet.xls", text(rows(roaming.list).get(0), R.id.name));
        }
    }

    @Test
    public void searchByFileNameAndByMember() throws Exception {
        try (ImPeer peer = new ImPeer(im.server, "apptest1002", "android")) {
            // The peer is closed before any screen opens, and its three files are already stored
            // for t1.
            files(peer, "plan.doc", "plan.pdf", "notes.txt");
        }
        RoamingFileActivity roaming = start(RoamingFileActivity.class, new Intent().putExtra("sid", "t1"));
        // The search view's click starts another RoamingFileActivity from the recorded intent.
        // Until a query runs, that instance lists the same three files.
        roaming.searchView.performClick();
        RoamingFileActivity search = start(RoamingFileActivity.class, shadowOf(roaming).getNextStartedActivity());
        await(() -> search.list.getAdapter().getItemCount() == 3);
        // Typing "plan" and firing the IME search action keeps plan.doc and plan.pdf, so 2 rows
        // remain.
        search.searchView.getEditText().setText("plan");
        search.searchView.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(2, search.list.getAdapter().getItemCount());

        RoamingGroupMemberActivity members = start(RoamingGroupMemberActivity.class, new Intent().putExtra("sid", "t1"));
        // The member screen's first fragment view is its RecyclerView. Its adapter is set
        // asynchronously, hence the null check inside the await.
        RecyclerView list = (RecyclerView) members.getSupportFragmentManager().getFragments().get(0).getView();
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // The row for apptest1002, the sender, starts RoamingRecordActivity for t1. That screen
        // lists the three messages this user sent.
        rows(list).stream().filter(row -> text(row, 0).equals("apptest1002")).findFirst().get().performClick();
        Intent record = shadowOf(members).getNextStartedActivity();
        assertEquals("t1", record.getStringExtra("sid"));
        RoamingRecordActivity his = start(RoamingRecordActivity.class, record);
        RecyclerView messages = his.findViewById(R.id.list);
        await(() -> messages.getAdapter().getItemCount() == 3);
    }
}
