/*
 * Drives the contact chooser under Robolectric with an IM fixture for uid alice. It opens
 * ChooseActivity for a multi-person pick that leaves the user out of the list, picks two rows and
 * confirms. It then checks three effects of that one confirm. A peer session for uid bob receives
 * a team.created push whose name and member count include the user. The chooser finishes. The next
 * started activity is the chat screen, keyed by the new team's id.
 */
package com.drarezo.contacts.choose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.branoro.TestConnectApplication;
import com.drarezo.egxt.R;
import com.drarezo.muc.api.MucLogins;
import com.drarezo.session.ImUi;
import com.drarezo.session.chat.V5ChatActivity;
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

/** A new group chat of alice with people of her team "Orders", named as the organisation stand-in gives them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestConnectApplication.class)
public class ChooseActivityTest {

    /**
     * The fixture is built for uid alice, and its server field is the one the peer below connects
     * to.
     */
    @Rule
    public ImFixture im = new ImFixture("alice");

    @Test
    public void theChosenMakeATeamWithTheUserWhoseChatOpens() throws Exception {
        // The name in this login record becomes the first part of the expected team name, and its
        // uid matches the fixture's.
        MucLogins.login(RuntimeEnvironment.getApplication(), "{\"uid\":\"alice\",\"empId\":\"E001\",\"name\":\"王丽\"}");
        // Try-with-resources closes the peer connection even when an assertion fails.
        try (ImPeer bob = new ImPeer(im.server, "bob", "android")) {
            // minSelectedCount(2) is why the done button stays disabled after one pick below, and
            // canChooseOwn(false) keeps the user off the list.
            ChooseActivity choose = Robolectric.buildActivity(ChooseActivity.class, ChooseActivity.intent(RuntimeEnvironment.getApplication())
                    .actionType(4).supportCustomerTitle(true).minSelectedCount(2).forceMulti(true).canChooseOwn(false).get()).setup().get();
            RecyclerView people = choose.findViewById(R.id.choose_list);
            Button done = choose.findViewById(R.id.choose_done);
            // Rows are found by the text in their text1 view, so the tap selects by shown name
            // rather than by position.
            ImUi.row(people, android.R.id.text1, "李强").performClick();
            // One pick is below the minimum of two, so confirming is not yet possible.
            assertFalse(done.isEnabled());
            ImUi.row(people, android.R.id.text1, "陈静").performClick();
            // The label carries the current selection count, here 2.
            assertEquals("Done (2)", done.getText().toString());
            done.performClick();

            // Polls until the chooser finishes before bob's push is read.
            ImFixture.await(choose::isFinishing);
            JsonObject team = bob.push("team.created").getAsJsonObject("team");
            // The user's own name comes first, then the two chosen, joined by comma and space.
            assertEquals("王丽, 李强, 陈静", team.get("name").getAsString());
            // 3 is the user plus the two picks, so the user was added even though canChooseOwn was
            // false.
            assertEquals(3, team.get("member_num").getAsInt());
            Intent chat = shadowOf(choose).getNextStartedActivity();
            assertEquals(V5ChatActivity.class.getName(), chat.getComponent().getClassName());
            // The new team's id travels as the sid extra, which ties the opened chat to the
            // created team.
            assertEquals(team.get("team_id").getAsString(), chat.getStringExtra("sid"));
        }
    }
}
