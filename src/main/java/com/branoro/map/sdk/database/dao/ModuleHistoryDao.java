package com.branoro.map.sdk.database.dao;

import android.content.Context;

import com.branoro.map.sdk.database.MamOpenHelper;
import com.branoro.map.sdk.model.ModuleHistoryInfo;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * When modules were last opened, in the current employee's store.
 */
public class ModuleHistoryDao {
    private final Context context;

    private ModuleHistoryDao(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ModuleHistoryDao getInstance(Context context) {
        return new ModuleHistoryDao(context);
    }

    /** The modules opened last, the latest first, at most limit of them. */
    public List<ModuleHistoryInfo> queryForLastTime(int limit) throws SQLException {
        Dao<ModuleHistoryInfo, String> dao = MamOpenHelper.getHelper(context).getDao(ModuleHistoryInfo.class);
        return dao.queryBuilder().orderBy("lastTime", false).limit((long) limit).query();
    }
}
