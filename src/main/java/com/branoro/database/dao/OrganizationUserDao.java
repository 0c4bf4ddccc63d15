/*
 * Keeps people as Gson JSON in the "user" table, one row per uid and app key. Every search goes
 * through query, which reads only the json column and decodes each row. Every write goes through
 * createOrUpdate, which replaces any row with the same uid and app key. The photo and signature
 * updates read the whole person, change one field and write it all back. getInstance takes the
 * shared DAO from OrgDaoFactory.
 */
package com.branoro.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.branoro.OrgSDK;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.model.OrganizationUser;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The people kept locally. An empty app key in a search matches any.
 */
public class OrganizationUserDao {
    /**
     * One Gson both writes and reads the json column, so a stored row is the whole
     * OrganizationUser as Gson serialises it.
     */
    private static final Gson GSON = new Gson();

    private final SQLiteOpenHelper helper;

    public OrganizationUserDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * Each call asks OrgDaoFactory, so after OrgDaoFactory.close() the next call gets a new DAO.
     */
    public static OrganizationUserDao getInstance() {
        return OrgDaoFactory.getUserDao(OrgSDK.getContext());
    }

    /**
     * With an app key both columns must match; without one any app key matches, and if the uid is
     * stored under several keys the first row returned wins.
     */
    public OrganizationUser searchUserByUid(String uid, String appkey) {
        String where = TextUtils.isEmpty(appkey) ? "uid = ?" : "uid = ? AND appkey = ?";
        String[] args = TextUtils.isEmpty(appkey) ? new String[]{uid} : new String[]{uid, appkey};
        List<OrganizationUser> users = query(where, args);
        return users.isEmpty() ? null : users.get(0);
    }

    /**
     * No uids returns an empty list without a query; three uids build "uid IN (?,?,?)", one
     * placeholder per argument.
     */
    public List<OrganizationUser> searchUsersByUids(String... uids) {
        if (uids.length == 0) {
            return new ArrayList<>();
        }
        String marks = TextUtils.join(",", Collections.nCopies(uids.length, "?"));
        return query("uid IN (" + marks + ")", uids);
    }

    public void createOrUpdate(OrganizationUser user) {
        ContentValues values = new ContentValues();
        values.put("uid", user.getUid());
        // The column is NOT NULL and part of the key, so a null app key is stored as the empty
        // string.
        values.put("appkey", user.getAppkey() == null ? "" : user.getAppkey());
        values.put("json", GSON.toJson(user));
        // A row with the same uid and app key is replaced; otherwise a new row is inserted.
        helper.getWritableDatabase().insertWithOnConflict("user", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Does nothing when the person is not stored; the whole person is written back under the app
     * key it was read with.
     */
    public void updateUserPhoto(String uid, String appkey, String photo) {
        OrganizationUser user = searchUserByUid(uid, appkey);
        if (user != null) {
            user.setPhoto(photo);
            createOrUpdate(user);
        }
    }

    public void updateUserSignature(String uid, String appkey, String signature) {
        OrganizationUser user = searchUserByUid(uid, appkey);
        if (user != null) {
            user.setSignature(signature);
            createOrUpdate(user);
        }
    }

    /**
     * The stored person with this mobile number, or null.
     */
    public OrganizationUser searchUserByMobile(String mobile) {
        // LIKE only narrows the rows to those whose JSON text contains the number; the exact check
        // below drops a hit such as "123" inside "91234" or inside another field.
        for (OrganizationUser user : query("json LIKE ?", new String[]{"%" + mobile + "%"})) {
            if (mobile.equals(user.getMobile())) {
                return user;
            }
        }
        return null;
    }

    public void close() {
        helper.close();
    }

    /**
     * The cursor is closed by try-with-resources; column 0 is json, the only column asked for, and
     * rows come in whatever order SQLite returns them.
     */
    private List<OrganizationUser> query(String where, String[] args) {
        List<OrganizationUser> users = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query("user", new String[]{"json"}, where, args, null, null, null)) {
            while (cursor.moveToNext()) {
                users.add(GSON.fromJson(cursor.getString(0), OrganizationUser.class));
            }
        }
        return users;
    }
}
