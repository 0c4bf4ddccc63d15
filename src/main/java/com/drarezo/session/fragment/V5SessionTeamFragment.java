package com.drarezo.session.fragment;

import com.drarezo.im.api.type.SidType;

/**
 * The session list of the group aid: only team sessions.
 */
public class V5SessionTeamFragment extends V5SessionFragment {

    @Override
    protected String sidTypes() {
        return SidType.GROUPCHAT.name();
    }
}
