/*
 * A Robolectric test of the session list's "+" shortcut menu. First it grants access rights
 * through ConfigBean and checks the action lists SessionShortCutView builds. It then uses tap to
 * open the popup from SessionPageActivity and click an entry by its text, and inspects the Intent
 * of the screen that entry starts. host has to be assigned before tap is called.
 */
package com.drarezo.session.widget.sessionshortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;

import com.branoro.TestConnectApplication;
import com.branoro.bean.ConfigBean;
import com.branoro.brcode.activity.CaptureActivity;
import com.drarezo.contacts.choose.ChooseActivity;
import com.drarezo.egxt.R;
import com.drarezo.im.api.manager.SidManager;
import com.drarezo.search.V5SearchActivity;
import com.drarezo.session.ImUi;
import com.drarezo.session.activity.DepartGroupActivity;
import com.drarezo.session.activity.SessionPageActivity;
import com.drarezo.session.chat.V5ChatActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.ImFixture;

/** The "+" of apptest1001's session list, who is granted every shortcut. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestConnectApplication.class)
public class SessionShortCutViewTest {

    @Rule
    public ImFixture im = new ImFixture();

    private SessionPageActivity host;

    /** Taps the session list's "+", then the popup's entry, and gives the screen it starts. */
    private Intent tap(String entry) {
        // The popup comes from the application's shadow, which records the latest PopupWindow
        // shown.
        host.findViewById(R.id.session_shortcut).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ImUi.row((RecyclerView) popup.getContentView(), R.id.textview, entry).performClick();
        assertFalse(popup.isShowing());
        // The popup must close on its own after the click. The await covers entries that start
        // their screen later, and getNextStartedActivity consumes the intent so that the next tap
        // only sees its own.
        ImFixture.await(() -> shadowOf(host).peekNextStartedActivity() != null);
        return shadowOf(host).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void eachShortcutOpensItsScreen() {
        // With this access config the session list holds six actions, and the contacts list equals
        // its first five, so it lacks only ZOOM_VIDEO.
        ConfigBean.getInstance().config("user_contacts_user_access",
                "[{\"code\":\"GROUP\",\"value\":\"200\"},{\"code\":\"GROUP_WITH_DEPART\",\"value\":\"1\"},{\"code\":\"MY_PC\",\"value\":\"1\"}]");
        assertEquals("[GROUP_CHAT, DEPARTMENT_GROUP, SEARCH_GROUP, SCAN, FILE_TRAN, ZOOM_VIDEO]", SessionShortCutView.getSessionActionList().toString());
        assertEquals(SessionShortCutView.getSessionActionList().subList(0, 5), SessionShortCutView.getContactsActionList());
        host = Robolectric.buildActivity(SessionPageActivity.class).setup().get();

        Intent group = tap("New group chat");
        assertEquals(ChooseActivity.class.getName(), screen(group));
        // These are the extras the contact chooser is started with. It requires at least 2
        // selected contacts before a group chat is made.
        assertEquals(4, group.getIntExtra("actionType", 0));
        assertEquals(2, group.getIntExtra("minSelectedCount", 0));
        assertEquals(DepartGroupActivity.class.getName(), screen(tap("Department groups")));
        Intent search = tap("Search groups");
        assertEquals(V5SearchActivity.class.getName(), screen(search));
        assertTrue(search.getBooleanExtra("remote", false));
        // CAMERA is granted before the Scan tap, which expects the capture screen to start
        // directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(CaptureActivity.class.getName(), screen(tap("Scan")));
        Intent files = tap("File transfer");
        assertEquals(V5ChatActivity.class.getName(), screen(files));
        // File transfer opens a V5ChatActivity whose sid is the one SidManager returns from
        // getFileTransferSid.
        assertEquals(SidManager.get().getFileTransferSid(), files.getStringExtra("sid"));
    }
}
