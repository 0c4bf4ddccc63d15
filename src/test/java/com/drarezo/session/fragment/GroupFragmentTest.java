/*
 * Robolectric tests that drive GroupFragment inside a GroupActivity, where the first adapter holds
 * the groups the user owns and the second the groups the user has joined. open builds the activity
 * and waits until the owned list reaches an expected size. row finds a row in the fragment's
 * RecyclerView by the text of its group name, and stored reads the team names GroupManager keeps
 * locally. The fragment updates its lists off the calling thread, so each test clicks rows, swipe
 * actions or the multi-select bar and then waits on the stored names and the adapters' lists
 * before asserting.
 */
package com.drarezo.session.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.branoro.commonui.UtilTestApplication;
import com.drarezo.egxt.R;
import com.drarezo.im.api.manager.GroupManager;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.im.database.ImSQLiteOpenHelper;
import com.drarezo.session.ImUi;
import com.drarezo.session.activity.GroupActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** My groups: apptest1001 owns "Project A" (t1) and is in "Lunch" (t2). */
@RunWith(RobolectricTestRunner.class)
@Config(application = UtilTestApplication.class)
public class GroupFragmentTest {

    /**
     * The groups the assertions name (t1 "Project A", owned, and t2 "Lunch", joined) have to exist
     * when a test starts, and open waits on them rather than assuming they are already loaded.
     */
    @Rule
    public ImUi user = new ImUi();

    private GroupActivity activity;
    private GroupFragment groups;

    /**
     * owned is the size the owned-groups adapter must reach. Waiting on it means the fragment's
     * load has finished before a test reads or clicks rows. The multi-select test passes 3 because
     * it first creates two department groups.
     */
    private void open(int owned) {
        activity = Robolectric.buildActivity(GroupActivity.class).setup().get();
        groups = (GroupFragment) activity.getSupportFragmentManager().findFragmentById(R.id.group_container);
        ImUi.await(() -> groups.groupsAdapters[0].getGroupList().size() == owned);
    }

    private View row(String name) {
        return ImUi.row(groups.recyclerView, R.id.group_name, name);
    }

    /**
     * Names come in the order GroupManager returns them from the local store, and the multi-select
     * tests compare the list's toString. So "[Lunch, Sales]" depends on that order as well as on
     * the contents.
     */
    private static List<String> stored() {
        List<String> names = new ArrayList<>();
        for (TeamInfo team : GroupManager.get().getTeams(DataFetchType.LOCAL)) {
            names.add(team.getName());
        }
        return names;
    }

    @Test
    public void listsOwnedAndJoinedGroupsAndOpensOnesChat() {
        open(1);
        assertEquals("Project A", groups.groupsAdapters[0].getGroupList().get(0).getName());
        assertEquals("Lunch", groups.groupsAdapters[1].getGroupList().get(0).getName());

        // The click on the joined group's surface starts the chat screen, and its intent carries
        // the group's id t2 in the sid extra.
        row("Lunch").findViewById(R.id.surface_layout).performClick();
        assertEquals("t2", shadowOf(activity).getNextStartedActivity().getStringExtra("sid"));
    }

    @Test
    public void aTeamEventSwapsTheListsOnTheMainThread() throws InterruptedException {
        open(1);
        List<TeamInfo> owned = groups.groupsAdapters[0].getGroupList();
        // A null event makes the fragment reload. The loop polls up to 50 times with 20 ms sleeps,
        // about one second, without running the main looper. The adapter must therefore still hold
        // the very same list object, because the swap only happens on the main thread.
        groups.infoChange(null);
        for (int i = 0; i < 50 && groups.groupsAdapters[0].getGroupList() == owned; i++) {
            Thread.sleep(20);
        }
        assertSame("the list a layout may be reading stays until the main thread swaps it", owned, groups.groupsAdapters[0].getGroupList());
        // The await has to let the main thread run before the new list object replaces the old
        // one. The reloaded list still starts with Project A.
        ImUi.await(() -> groups.groupsAdapters[0].getGroupList() != owned);
        assertEquals("Project A", groups.groupsAdapters[0].getGroupList().get(0).getName());
    }

    @Test
    public void swipeActionsDismissAnOwnedGroupAndLeaveAJoinedOne() {
        open(1);
        // Delete on an owned group dismisses it, and delete on a joined group leaves it. After
        // both, the local and remote stores are empty and the list is hidden as INVISIBLE rather
        // than GONE.
        row("Project A").findViewById(R.id.action_delete).performClick();
        row("Lunch").findViewById(R.id.action_delete).performClick();

        ImUi.await(() -> stored().isEmpty() && groups.groupsAdapters[1].getGroupList().isEmpty());
        assertTrue(GroupManager.get().getTeams(DataFetchType.REMOTE).isEmpty());
        assertEquals(View.INVISIBLE, groups.recyclerView.getVisibility());
    }

    @Test
    public void multiSelectDismissesTheCheckedGroups() {
        // The two department groups join the owned list, so open waits for three owned rows:
        // Project A and the two created here. The store then holds four names in all.
        GroupManager.get().createDeptGroup("d1").blockingFirst();
        GroupManager.get().createDeptGroup("d2").blockingFirst();
        open(3);
        // A long click starts multi-select with Project A checked, and a plain click on Research
        // then checks it as well. With a selection active, the select bar shows.
        row("Project A").findViewById(R.id.surface_layout).performLongClick();
        row("Research").findViewById(R.id.surface_layout).performClick();
        assertEquals(View.VISIBLE, groups.select_layout.getVisibility());

        groups.action_delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the dialog is confirmed, two of the four stored groups remain and Sales is the one
        // owned row left. The select bar then goes GONE.
        ImUi.await(() -> stored().size() == 2 && groups.groupsAdapters[0].getGroupList().size() == 1);
        assertEquals("[Lunch, Sales]", stored().toString());
        assertEquals(View.GONE, groups.select_layout.getVisibility());
    }

    @Test
    public void multiSelectOnAGroupWithNoOwnerLeavesTheCheckedGroups() {
        // t2 is rewritten in the local database without its owner field by round-tripping it
        // through Gson. The fragment therefore loads a group that has no owner.
        Gson gson = new Gson();
        JsonObject lunch = gson.toJsonTree(GroupManager.get().getTeam("t2", DataFetchType.LOCAL)).getAsJsonObject();
        lunch.remove("owner");
        ImSQLiteOpenHelper.dao(TeamInfo.class).createOrUpdate(gson.fromJson(lunch, TeamInfo.class));
        open(1);
        // Checking that ownerless group and confirming the dialog removes it from the store, which
        // leaves only Project A.
        row("Lunch").findViewById(R.id.surface_layout).performLongClick();
        groups.action_delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ImUi.await(() -> stored().size() == 1);
        assertEquals("[Project A]", stored().toString());
    }
}
