/*
 * Drives DepartGroupActivity through Robolectric. open builds and resumes the screen and waits
 * until its adapter holds two rows, and research finds the Research row by its name text. The
 * first test creates that department's group from the row. It checks that the group is stored
 * before the activity acts on it, then follows the chat intent the screen started, and reopens the
 * screen to use the view button. The second test rebinds the adapter to one oversized department
 * and checks that the row hides both actions.
 */
package com.drarezo.session.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.branoro.commonui.UtilTestApplication;
import com.drarezo.egxt.R;
import com.drarezo.im.api.manager.GroupManager;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.im.model.DepartmentGroup;
import com.drarezo.session.ImUi;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import kotlinx.android.synthetic.main.activity_department_group.ActivityDepartmentGroupKt;

/** apptest1001's departments: Research (d1, 3 people) and Sales (d2), without groups at first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = UtilTestApplication.class)
public class DepartGroupActivityTest {

    @Rule
    public ImUi user = new ImUi();

    private DepartGroupActivity open() {
        DepartGroupActivity departments = Robolectric.buildActivity(DepartGroupActivity.class).setup().get();
        // Waiting for two rows, one per department, keeps the row lookups from running before the
        // list is loaded.
        ImUi.await(() -> departments.mAdapter.getItemCount() == 2);
        return departments;
    }

    private static View research(DepartGroupActivity departments) {
        return ImUi.row(ActivityDepartmentGroupKt.getMRecyclerView(departments), R.id.depart_name, "Research");
    }

    @Test
    public void createsADepartmentsGroupThenOpensIt() throws InterruptedException {
        DepartGroupActivity departments = open();
        View research = research(departments);
        assertEquals("3 members", ((android.widget.TextView) research.findViewById(R.id.depart_size)).getText().toString());
        research.findViewById(R.id.btn_create).performClick();
        // the group is made and stored, and the main thread has not run since
        for (int i = 0; i < 250 && GroupManager.get().getTeam("dept_d1", DataFetchType.LOCAL) == null; i++) {
            // Polls every 20 ms, for at most 250 rounds or about 5 seconds, until the team dept_d1
            // is in the local store.
            Thread.sleep(20);
        }
        // A further 300 ms passes with the main looper left unrun, so the assertion that follows
        // shows the activity does not finish from the worker side alone.
        Thread.sleep(300);
        assertFalse("the created group is taken on the main thread", departments.isFinishing());
        ImUi.await(departments::isFinishing);
        // Takes the chat intent the finish came with; it carries the group's id as sid and the
        // department's name.
        Intent chat = shadowOf(departments).getNextStartedActivity();
        assertEquals("dept_d1", chat.getStringExtra("sid"));
        assertEquals("Research", chat.getStringExtra("name"));

        // Reopening reads the now stored group, so the Research row shows the view button, which
        // opens the group by its id in the uid extra and closes the screen.
        DepartGroupActivity again = open();
        View view = research(again).findViewById(R.id.btn_view);
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        assertEquals("dept_d1", shadowOf(again).getNextStartedActivity().getStringExtra("uid"));
        assertTrue(again.isFinishing());
    }

    @Test
    public void aRowReboundToADepartmentOverTheLimitShowsNoAction() {
        DepartGroupActivity departments = open();
        assertEquals(View.VISIBLE, research(departments).findViewById(R.id.btn_create).getVisibility());
        // Rebinding to one department of 3001 members exercises the over-limit branch of the row
        // binding: the tip is shown, and the create and view buttons are both gone.
        departments.mAdapter.setData(Collections.singletonList(new Gson().fromJson(
                "{\"deptId\":\"d9\",\"deptName\":\"Everyone\",\"deptMemberCount\":3001}", DepartmentGroup.class)));
        View everyone = ImUi.row(ActivityDepartmentGroupKt.getMRecyclerView(departments), R.id.depart_name, "Everyone");
        assertEquals(View.VISIBLE, everyone.findViewById(R.id.over_tip).getVisibility());
        assertEquals(View.GONE, everyone.findViewById(R.id.btn_create).getVisibility());
        assertEquals(View.GONE, everyone.findViewById(R.id.btn_view).getVisibility());
    }
}
