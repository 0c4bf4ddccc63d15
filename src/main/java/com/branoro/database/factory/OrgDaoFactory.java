package com.branoro.database.factory;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.branoro.database.dao.OrganizationUserDao;

/**
 * The organisation module's local store (organization.db) and its DAOs. A person is kept as the
 * server's JSON under their uid and app key.
 */
public final class OrgDaoFactory {
    private static final String DB_NAME = "organization.db";

    private static OrganizationUserDao userDao;

    private OrgDaoFactory() {
    }

    public static synchronized OrganizationUserDao getUserDao(Context context) {
        if (userDao == null) {
            userDao = new OrganizationUserDao(new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE user (uid TEXT NOT NULL, appkey TEXT NOT NULL, json TEXT NOT NULL, PRIMARY KEY (uid, appkey))");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            });
        }
        return userDao;
    }

    /**
     * Closes the store; the next DAO opens it again.
     */
    public static synchronized void close() {
        if (userDao != null) {
            userDao.close();
            userDao = null;
        }
    }
}
