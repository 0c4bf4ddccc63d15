package com.drarezo.contacts.choose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.branoro.OrgSDK;
import com.branoro.TestConnectApplication;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.model.OrganizationUser;
import com.drarezo.egxt.R;
import com.drarezo.session.ImUi;
import com.drarezo.session.chat.V5ChatActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.ImFixture;
import stubserver.ImPeer;

/** A new group chat of apptest1001 ("One") with people of the user's teams, apptest1002 kept in the organisation store as "Two". */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestConnectApplication.class)
public class ChooseActivityTest {

    @Rule
    public ImFixture im = new ImFixture();

    @Test
    public void theChosenMakeATeamWithTheUserWhoseChatOpens() throws Exception {
        OrgSDK.init(RuntimeEnvironment.getApplication());
        OrganizationUserDao.getInstance().createOrUpdate(new Gson().fromJson("{\"uid\":\"apptest1002\",\"appkey\":\"egxt\",\"cn\":\"Two\"}", OrganizationUser.class));
        try (ImPeer two = new ImPeer(im.server, "apptest1002", "android")) {
            ChooseActivity choose = Robolectric.buildActivity(ChooseActivity.class, ChooseActivity.intent(RuntimeEnvironment.getApplication())
                    .actionType(4).supportCustomerTitle(true).minSelectedCount(2).forceMulti(true).get()).setup().get();
            RecyclerView people = choose.findViewById(R.id.choose_list);
            Button done = choose.findViewById(R.id.choose_done);
            ImUi.row(people, android.R.id.text1, "Two").performClick();
            assertFalse(done.isEnabled());
            ImUi.row(people, android.R.id.text1, "apptest1003").performClick();
            assertEquals("Done (2)", done.getText().toString());
            done.performClick();

            ImFixture.await(choose::isFinishing);
            JsonObject team = two.push("team.created").getAsJsonObject("team");
            assertEquals("One, Two, apptest1003", team.get("name").getAsString());
            assertEquals(3, team.get("member_num").getAsInt());
            Intent chat = shadowOf(choose).getNextStartedActivity();
            assertEquals(V5ChatActivity.class.getName(), chat.getComponent().getClassName());
            assertEquals(team.get("team_id").getAsString(), chat.getStringExtra("sid"));
        }
    }
}
