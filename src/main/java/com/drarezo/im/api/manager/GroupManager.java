package com.drarezo.im.api.manager;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.im.model.DepartmentGroup;

import java.util.List;

import io.reactivex.Observable;

/**
 * The user's teams and their members. Calls that reach the server block and throw ImException
 * when it refuses or cannot be reached; run them off the main thread.
 */
public interface GroupManager {

    static GroupManager get() {
        return MIMClient.getManager(GroupManager.class);
    }

    List<TeamInfo> getTeams(DataFetchType type);

    /** The team, or null if the user has no such team. */
    TeamInfo getTeam(String teamId, DataFetchType type);

    /** As getTeam; notify: TeamListener.infoChange hears it when the server's team differs from the stored one. */
    TeamInfo getTeam(String teamId, DataFetchType type, boolean notify);

    List<Member> getMembers(String teamId, DataFetchType type);

    /** The member, or null. */
    Member getMember(String teamId, String account, String appKey, DataFetchType type);

    /** Dismisses a team the user owns. */
    void dismiss(String teamId, String username);

    /** Leaves a team. */
    Boolean leave(String teamId, String username);

    /** The user's departments and their groups. */
    Observable<List<DepartmentGroup>> getDeptGroupList();

    /** Creates the department's group (the department's members join it). */
    Observable<TeamInfo> createDeptGroup(String deptId);

    /** Creates a team of the user, its owner, and the accounts (appKeys: theirs, in the same order). */
    TeamInfo createTeam(String name, List<String> accounts, List<String> appKeys);
}
