package com.branoro.map.sdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.drarezo.mam.MamSdk;
import com.branoro.map.sdk.model.CategoryInfo;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.model.ModuleHistoryInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app store's local store, one database per employee ("mam_<empId>.db"): modules, categories,
 * opened-module history and the signed-in user.
 */
public class MamOpenHelper extends OrmLiteSqliteOpenHelper {
    private static final int VERSION = 1;
    private static final Class<?>[] TABLES = {ModuleInfo.class, CategoryInfo.class, ModuleHistoryInfo.class, MapUserInfo.class};
    private static MamOpenHelper current;
    private final String empId;

    private MamOpenHelper(Context context, String empId) {
        super(context, "mam_" + (empId == null ? "" : empId) + ".db", null, VERSION);
        this.empId = empId;
    }

    /**
     * The store of this employee; it becomes the one the DAOs use.
     */
    public static synchronized MamOpenHelper getByEmpId(Context context, String empId) {
        if (current == null || !TextUtils.equals(current.empId, empId)) {
            current = new MamOpenHelper(context.getApplicationContext(), empId);
        }
        return current;
    }

    /**
     * The store of the employee signed in to the app store now (a shared one before that).
     */
    public static MamOpenHelper getHelper(Context context) {
        return getByEmpId(context, MamSdk.getBuilder() == null ? null : MamSdk.empId());
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The store mirrors the server: a new layout starts empty. */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        onCreate(database, connectionSource);
    }
}
