package com.drarezo.session.widget.sessionshortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;

import com.branoro.bean.ConfigBean;
import com.branoro.commonui.UtilTestApplication;
import com.drarezo.egxt.R;
import com.drarezo.session.ImUi;
import com.drarezo.session.activity.DepartGroupActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The "+" popup of the message tab for apptest1001, who may start group chats and department groups. */
@RunWith(RobolectricTestRunner.class)
@Config(application = UtilTestApplication.class)
public class SessionShortCutViewTest {

    @Rule
    public ImUi user = new ImUi();

    @Test
    public void popupOffersTheGrantedShortcutsAndOpensDepartmentGroups() {
        ConfigBean.getInstance().config("user_contacts_user_access",
                "[{\"code\":\"GROUP\",\"value\":\"200\"},{\"code\":\"GROUP_WITH_DEPART\",\"value\":\"1\"},{\"code\":\"MY_PC\",\"value\":\"0\"}]");
        assertEquals(Arrays.asList(SessionShortcutType.GROUP_CHAT, SessionShortcutType.DEPARTMENT_GROUP, SessionShortcutType.SEARCH_GROUP,
                SessionShortcutType.SCAN, SessionShortcutType.ZOOM_VIDEO), SessionShortCutView.getSessionActionList());

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment tab = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(tab, "messages").commitNow();
        List<String> told = new ArrayList<>();
        SessionShortCutView.show(tab, host.getWindow().getDecorView(), new SessionShortCutView.ViewListener() {
            @Override
            public void onViewShow() {
                told.add("show");
            }

            @Override
            public void onViewDismiss() {
                told.add("dismiss");
            }
        }, SessionShortCutView.getContactsActionList());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ImUi.row((RecyclerView) popup.getContentView(), R.id.textview, "Department groups").performClick();

        assertEquals(DepartGroupActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertFalse(popup.isShowing());
        assertEquals("[show, dismiss]", told.toString());
    }
}
