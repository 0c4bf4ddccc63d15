/*
 * Shows the members of the group named by the "sid" extra in a GroupMemberFragment, hosted in a
 * frame built in code. Tapping a member opens RoamingRecordActivity with a copy of this screen's
 * intent, so its extras carry over. The member's account is added as "memberUid" and the display
 * name as "memberName".
 */
package com.drarezo.session.roaming;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.drarezo.contacts.choose.GroupMemberFragment;
import com.drarezo.egxt.R;
import com.branoro.activity.McBaseActivity;

public class RoamingGroupMemberActivity extends McBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout view = new FrameLayout(getContext());
        // The frame needs an id so that the fragment transaction below can add the fragment into
        // it.
        view.setId(android.R.id.widget_frame);
        setContentView(view);
        GroupMemberFragment fragment = GroupMemberFragment.newInstance(getIntent().getStringExtra("sid"));
        fragment.setOnMemberItemClickListener((holder, item) -> {
            Intent intent = new Intent(getIntent());
            intent.setComponent(new ComponentName(RoamingGroupMemberActivity.this.getContext(), RoamingRecordActivity.class));
            intent.putExtra("memberUid", item.getMember().getAccount());
            intent.putExtra("memberName", item.name());
            startActivity(intent);
        });
        fragment.setUserVisibleHint(true);
        getSupportFragmentManager().beginTransaction().add(android.R.id.widget_frame, fragment).commit();
    }

    @Override
    public int getActionBarTitle() {
        return R.string.p_session_roaming_title_search_by_member;
    }

}
