package com.drarezo.im.api.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A team's member as the local store keeps it. Role "1" is the owner, "0" a member.
 */
@DatabaseTable(tableName = "member")
public class Member {

    public static final String COLUMN_TEAM_ID = "team_id";

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = COLUMN_TEAM_ID, index = true)
    private String team_id;
    @DatabaseField
    private String account;
    @DatabaseField
    private String appkey;
    @DatabaseField
    private String role;

    public String getAccount() {
        return account;
    }

    public String getAppkey() {
        return appkey;
    }

    public String getRole() {
        return role;
    }
}
