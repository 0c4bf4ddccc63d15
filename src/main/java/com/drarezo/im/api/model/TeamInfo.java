package com.drarezo.im.api.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

/**
 * A team (group chat) as the server describes it and the local store keeps it.
 */
@DatabaseTable(tableName = "team")
public class TeamInfo {

    @DatabaseField(id = true)
    private String team_id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String owner;
    /** The app's own JSON for the team, e.g. {"coco":{"open":true}}. */
    @DatabaseField
    private String clientCustom;
    /** The team's picture URL, if it has one. */
    @DatabaseField
    private String headinfo;
    /** SessionBase.FLAG_DEPARTMENT_GROUP for a department's group. */
    @DatabaseField
    private int flags;
    @DatabaseField
    public int member_num;
    /** The first members' accounts and app keys, for the team's composite picture. */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<String> topAccount;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<String> topAppkey;

    public String getTeam_id() {
        return team_id;
    }

    public String getName() {
        return name;
    }

    public String getOwner() {
        return owner;
    }

    public String getClientCustom() {
        return clientCustom;
    }

    public String getHeadinfo() {
        return headinfo;
    }

    public boolean isDepartGroup() {
        return flags == SessionBase.FLAG_DEPARTMENT_GROUP;
    }

    public ArrayList<String> getTopAccount() {
        return topAccount;
    }

    public ArrayList<String> getTopAppkey() {
        return topAppkey;
    }
}
