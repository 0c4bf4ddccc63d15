package com.branoro.map.sdk.database.dao;

import android.content.Context;

import com.drarezo.log.MLog;
import com.branoro.map.sdk.database.MamOpenHelper;
import com.branoro.map.sdk.model.ModuleInfo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * The modules of the current employee's store. A refresh from the server keeps what this device
 * knows of each module: its install state and the installed release.
 */
public class ModuleDao {
    private final Context context;

    private ModuleDao(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ModuleDao getInstance(Context context) {
        return new ModuleDao(context);
    }

    public Dao<ModuleInfo, String> getDao() throws SQLException {
        return MamOpenHelper.getHelper(context).getDao(ModuleInfo.class);
    }

    public ModuleInfo queryForIdentifier(String identifier) throws SQLException {
        return getDao().queryForId(identifier);
    }

    /** Modules still listed by the server. */
    public List<ModuleInfo> queryAll() throws SQLException {
        return getDao().queryForEq("deprecated", false);
    }

    /** Modules still listed by the server that it wants kept up to date on their own. */
    public List<ModuleInfo> queryForAutoUpdate() throws SQLException {
        return getDao().queryBuilder().where().eq("deprecated", false).and().eq("autoUpdate", true).query();
    }

    /**
     * Modules still listed whose name matches the LIKE pattern (escaped with '/'), published
     * between the two times, newest first.
     */
    public List<ModuleInfo> queryByKeyword(String pattern, long lastTimestamp, long nextTimestamp) throws SQLException {
        return getDao().queryBuilder().orderBy("updateTime", false).where()
                .raw("name LIKE ? ESCAPE '/'", new SelectArg(SqlType.STRING, pattern))
                .and().between("updateTime", Math.min(lastTimestamp, nextTimestamp), Math.max(lastTimestamp, nextTimestamp))
                .and().eq("deprecated", false).query();
    }

    /** Stores the server's description of a module; state and installed release stay as they are. */
    public void insertOrUpdate(ModuleInfo module) throws SQLException {
        ModuleInfo old = queryForIdentifier(module.getIdentifier());
        if (old != null) {
            module.setState(old.getState());
            module.setOldVersion(old.getOldVersion());
            module.setOldBuildNo(old.getOldBuildNo());
        }
        getDao().createOrUpdate(module);
    }

    /** The server has a new release of the module. */
    public void updateVersion(ModuleInfo module) throws SQLException {
        insertOrUpdate(module);
    }

    /** The module's release is now the installed one. */
    public void convertVersion(ModuleInfo module) throws SQLException {
        UpdateBuilder<ModuleInfo, String> update = getDao().updateBuilder();
        update.updateColumnValue("oldVersion", new SelectArg(SqlType.STRING, module.getVersion()))
                .updateColumnValue("oldBuildNo", new SelectArg(SqlType.STRING, module.getBuildNo()))
                .where().eq("identifier", new SelectArg(SqlType.STRING, module.getIdentifier()));
        update.update();
    }

    /** Marks every module withdrawn, before the server's list marks the listed ones again. */
    public void deprecateAll() throws SQLException {
        getDao().updateBuilder().updateColumnValue("deprecated", true).update();
    }

    public void deprecate(String identifier) throws SQLException {
        set(identifier, "deprecated", true);
    }

    public void addFavorite(ModuleInfo module) throws SQLException {
        set(module.getIdentifier(), "displayType", ModuleInfo.DISPLAY_FAVORITE);
    }

    public void removeFavorite(ModuleInfo module) throws SQLException {
        set(module.getIdentifier(), "displayType", 0);
    }

    public void setState(String identifier, int state) {
        try {
            set(identifier, "state", state);
        } catch (SQLException e) {
            MLog.e(e);
        }
    }

    private void set(String identifier, String column, Object value) throws SQLException {
        UpdateBuilder<ModuleInfo, String> update = getDao().updateBuilder();
        update.updateColumnValue(column, value).where().eq("identifier", new SelectArg(SqlType.STRING, identifier));
        update.update();
    }
}
