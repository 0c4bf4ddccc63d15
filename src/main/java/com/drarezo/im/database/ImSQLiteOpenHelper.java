/*
 * Keeps one process-wide OrmLite helper for the current user's local IM store and hands out DAOs
 * for its four tables. open() must run before dao(), which throws until a user's store is open. A
 * repeat open() for the same file and application context keeps the existing helper; any other
 * open() closes the old helper before making the new one. Tables come from the entity classes when
 * the database file is first created.
 */
package com.drarezo.im.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.model.TeamInfo;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The local IM store of one user (one database file per user): teams, members, messages and
 * sessions.
 */
public class ImSQLiteOpenHelper extends OrmLiteSqliteOpenHelper {

    private static final int VERSION = 1;
    private static final Class<?>[] TABLES = {TeamInfo.class, Member.class, IMMessage.class, IMSession.class};

    private static volatile ImSQLiteOpenHelper helper;

    private final Context context;
    private final String dbName;

    private ImSQLiteOpenHelper(Context context, String dbName) {
        super(context, dbName, null, VERSION);
        this.context = context;
        this.dbName = dbName;
    }

    /** Opens the user's store, closing another user's. */
    public static synchronized void open(Context context, String username) {
        // Uri.encode percent-encodes characters such as "/" and spaces, so "a b" gives
        // "im_a%20b.db" and a username cannot form a path.
        String name = "im_" + Uri.encode(username) + ".db";
        // Compared with the application context, because that is what the helper holds; calling
        // from an Activity for the same user still reuses it.
        if (helper != null && helper.dbName.equals(name) && helper.context == context.getApplicationContext()) {
            return;
        }
        if (helper != null) {
            // Closes the previous user's database before the field points at the new one.
            helper.close();
        }
        helper = new ImSQLiteOpenHelper(context.getApplicationContext(), name);
    }

    /** The open store, or null before a user's store was opened. */
    public static ImSQLiteOpenHelper getHelper() {
        return helper;
    }

    public static <T, ID> RuntimeExceptionDao<T, ID> dao(Class<T> table) {
        // Reads the volatile field once, so the null check and the DAO lookup use the same helper
        // even if open() swaps it meanwhile.
        ImSQLiteOpenHelper current = helper;
        if (current == null) {
            throw new IllegalStateException("no IM user");
        }
        return current.getRuntimeExceptionDao(table);
    }

    public String dbName() {
        return dbName;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Runs only when the database file does not exist yet; tables are made in the array's
            // order.
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
