/*
 * Keeps teams and their members in local ORMLite tables and refreshes them through ImConnect
 * requests, chosen per call by DataFetchType. LOCAL returns the store, LOCAL_REMOTE returns the
 * store unless it is empty or missing, and any other type fetches from the server and rewrites the
 * store. A fetched team list replaces the stored one, renames matching sessions and refetches each
 * team's members. Dismiss, leave and the team pushes remove a team together with its stored
 * members, and pushes are posted to TeamListeners after the store is updated.
 */
package com.drarezo.im.impl;

import android.text.TextUtils;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.TeamListener;
import com.drarezo.im.api.manager.GroupManager;
import com.drarezo.im.api.manager.SessionManager;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.im.core.ImConnect;
import com.drarezo.im.database.ImSQLiteOpenHelper;
import com.drarezo.im.model.DepartmentGroup;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.Observable;

/**
 * Teams and members: the local store, filled from the IM server and kept by its team pushes.
 */
public class GroupManagerImpl implements GroupManager {

    private static final Gson GSON = new Gson();
    /**
     * Type tokens let Gson build typed lists from the server's JSON arrays; a plain List.class
     * would yield untyped maps.
     */
    private static final Type TEAMS = new TypeToken<List<TeamInfo>>() {
    }.getType();
    private static final Type MEMBERS = new TypeToken<List<Member>>() {
    }.getType();
    private static final Type DEPARTMENTS = new TypeToken<List<DepartmentGroup>>() {
    }.getType();

    private static RuntimeExceptionDao<TeamInfo, String> teams() {
        return ImSQLiteOpenHelper.dao(TeamInfo.class);
    }

    private static RuntimeExceptionDao<Member, Integer> members() {
        return ImSQLiteOpenHelper.dao(Member.class);
    }

    /**
     * Every team request carries teamId and username; a null argument is sent as a JSON null.
     */
    private static JsonElement request(String op, String teamId, String username) {
        JsonObject args = new JsonObject();
        args.addProperty("teamId", teamId);
        args.addProperty("username", username);
        return ImConnect.getInstance().request(op, args);
    }

    @Override
    public List<TeamInfo> getTeams(DataFetchType type) {
        List<TeamInfo> stored = teams().queryForAll();
        // Under LOCAL_REMOTE a non-empty store is returned as it is; only an empty store goes to
        // the server.
        if (type == DataFetchType.LOCAL || (type == DataFetchType.LOCAL_REMOTE && !stored.isEmpty())) {
            return stored;
        }
        List<TeamInfo> remote = GSON.fromJson(request("teams", null, null), TEAMS);
        Set<String> ids = new HashSet<>();
        for (TeamInfo team : remote) {
            ids.add(team.getTeam_id());
        }
        // In one batch, stored teams missing from the server's list are removed with their
        // members, then each remote team is created or updated. For example, stored {A, B} and
        // remote {B, C} remove A, update B and create C.
        teams().callBatchTasks(() -> {
            for (TeamInfo team : stored) {
                if (!ids.contains(team.getTeam_id())) {
                    remove(team.getTeam_id());
                }
            }
            for (TeamInfo team : remote) {
                teams().createOrUpdate(team);
            }
            return null;
        });
        // After the batch, each team's session takes the team's name and the team's members are
        // fetched again, one members request per team. The cast requires SessionManager.get() to
        // return a SessionManagerImpl.
        for (TeamInfo team : remote) {
            ((SessionManagerImpl) SessionManager.get()).rename(team);
            getMembers(team.getTeam_id(), DataFetchType.REMOTE);
        }
        return remote;
    }

    @Override
    public TeamInfo getTeam(String teamId, DataFetchType type) {
        return getTeam(teamId, type, true);
    }

    @Override
    public TeamInfo getTeam(String teamId, DataFetchType type, boolean notify) {
        TeamInfo stored = teams().queryForId(teamId);
        if (type == DataFetchType.LOCAL || (type == DataFetchType.LOCAL_REMOTE && stored != null)) {
            return stored;
        }
        TeamInfo team = GSON.fromJson(request("team", teamId, null), TeamInfo.class);
        teams().createOrUpdate(team);
        // A change is detected by comparing the two Gson serializations, so any serialized field
        // counts. No event fires on the first fetch (no stored team) or when notify is false.
        if (notify && stored != null && !GSON.toJson(stored).equals(GSON.toJson(team))) {
            Listeners.post(TeamListener.class, listener -> listener.infoChange(team));
        }
        return team;
    }

    @Override
    public List<Member> getMembers(String teamId, DataFetchType type) {
        List<Member> stored = members().queryForEq(Member.COLUMN_TEAM_ID, new SelectArg(teamId));
        if (type == DataFetchType.LOCAL || (type == DataFetchType.LOCAL_REMOTE && !stored.isEmpty())) {
            return stored;
        }
        List<Member> remote = GSON.fromJson(request("members", teamId, null), MEMBERS);
        // Inside one batch, all stored members of the team are deleted and the remote ones
        // created, so a member dropped on the server disappears locally.
        members().callBatchTasks(() -> {
            deleteMembers(teamId, null);
            for (Member member : remote) {
                members().create(member);
            }
            return null;
        });
        return remote;
    }

    @Override
    public Member getMember(String teamId, String account, String appKey, DataFetchType type) {
        Member stored = findMember(teamId, account, appKey);
        if (type == DataFetchType.LOCAL || (type == DataFetchType.LOCAL_REMOTE && stored != null)) {
            return stored;
        }
        // On a miss, or for a non-local type, the whole member list is refetched and the lookup
        // repeated; the result is still null if the server's list lacks the account.
        getMembers(teamId, DataFetchType.REMOTE);
        return findMember(teamId, account, appKey);
    }

    private static Member findMember(String teamId, String account, String appKey) {
        try {
            Where<Member, Integer> where = members().queryBuilder().where()
                    .eq(Member.COLUMN_TEAM_ID, new SelectArg(teamId)).and().eq("account", new SelectArg(account));
            // A null appKey matches the account under any app key, and queryForFirst returns the
            // first match or null.
            if (appKey != null) {
                where.and().eq("appkey", new SelectArg(appKey));
            }
            return where.queryForFirst();
        } catch (java.sql.SQLException e) {
            // Checked SQL errors are rethrown unchecked, as RuntimeExceptionDao does for the other
            // queries.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void dismiss(String teamId, String username) {
        // The server request comes first, so if it throws the team stays in the store.
        request("dismiss", teamId, username);
        remove(teamId);
    }

    @Override
    public Boolean leave(String teamId, String username) {
        request("leave", teamId, username);
        remove(teamId);
        // Returns true whenever the request returns without throwing.
        return true;
    }

    @Override
    public Observable<List<DepartmentGroup>> getDeptGroupList() {
        // Deferred: the request runs only on subscription, on the subscriber's scheduler, and its
        // result is not stored.
        return Observable.fromCallable(() -> GSON.fromJson(request("deptGroups", null, null), DEPARTMENTS));
    }

    @Override
    public Observable<TeamInfo> createDeptGroup(String deptId) {
        // Also deferred until subscription; unlike the department list, the created team is
        // stored.
        return Observable.fromCallable(() -> {
            JsonObject args = new JsonObject();
            args.addProperty("deptId", deptId);
            TeamInfo team = GSON.fromJson(ImConnect.getInstance().request("createDeptGroup", args), TeamInfo.class);
            teams().createOrUpdate(team);
            return team;
        });
    }

    @Override
    public TeamInfo createTeam(String name, List<String> accounts, List<String> appKeys) {
        JsonObject args = new JsonObject();
        args.addProperty("name", name);
        args.add("accounts", GSON.toJsonTree(accounts));
        args.add("appkeys", GSON.toJsonTree(appKeys));
        TeamInfo team = GSON.fromJson(ImConnect.getInstance().request("createTeam", args), TeamInfo.class);
        teams().createOrUpdate(team);
        return team;
    }

    /** A team push from the server: the store takes it, then the TeamListeners hear it. */
    public void onPush(String op, JsonObject push) {
        // Every push must carry teamId. The team object is parsed only when present and is null
        // otherwise, while team.created and team.quit both use it.
        String teamId = push.get("teamId").getAsString();
        TeamInfo team = push.has("team") ? GSON.fromJson(push.get("team"), TeamInfo.class) : null;
        switch (op) {
            case "team.created":
                teams().createOrUpdate(team);
                Listeners.post(TeamListener.class, listener -> listener.created(team));
                break;
            case "team.dismissed":
                remove(teamId);
                String caller = push.get("caller").getAsString();
                Listeners.post(TeamListener.class, listener -> listener.dismissed(teamId, caller, null));
                break;
            case "team.quit":
                String account = push.get("account").getAsString();
                String operator = push.get("operator").getAsString();
                // When the leaving account is this user, the team and all its members are dropped.
                // Otherwise only that member's row is deleted and the pushed team info is stored.
                if (TextUtils.equals(account, MIMClient.getUsername())) {
                    remove(teamId);
                } else {
                    deleteMembers(teamId, account);
                    teams().createOrUpdate(team);
                }
                Listeners.post(TeamListener.class, listener -> listener.quit(teamId, account, operator, team.getName()));
                break;
            // An unknown op is reported and changes nothing in the store.
            default:
                Listeners.report(new IllegalArgumentException("unknown push " + op));
        }
    }

    private static void remove(String teamId) {
        // Deletes the team row, then every stored member of that team.
        teams().deleteById(teamId);
        deleteMembers(teamId, null);
    }

    /** Deletes the team's stored members, or the one member account. */
    private static void deleteMembers(String teamId, String account) {
        try {
            DeleteBuilder<Member, Integer> delete = members().deleteBuilder();
            // A null account deletes all of the team's members; SelectArg binds the values as
            // query parameters.
            Where<Member, Integer> where = delete.where().eq(Member.COLUMN_TEAM_ID, new SelectArg(teamId));
            if (account != null) {
                where.and().eq("account", new SelectArg(account));
            }
            delete.delete();
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
