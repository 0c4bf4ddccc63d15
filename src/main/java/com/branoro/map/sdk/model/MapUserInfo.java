package com.branoro.map.sdk.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The user signed in to the app store (table "user"), as the MAM server describes them: the
 * account, the name and the extra details ({@code extras}, JSON).
 */
@DatabaseTable(tableName = "user")
public class MapUserInfo {
    @DatabaseField(id = true)
    private String uid;
    @DatabaseField
    private String username;
    @DatabaseField
    private String name;
    @DatabaseField
    private String positionName;
    @DatabaseField
    private long lastLoginTime;

    private JsonObject extras;

    public static class UserExtras {
        private String positionName;

        public String getPositionName() {
            return positionName;
        }
    }

    /** The extra details read as the given type; null when the server sent none. */
    public <T> T getExtras(Class<T> type) {
        return new Gson().fromJson(extras, type);
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }
}
