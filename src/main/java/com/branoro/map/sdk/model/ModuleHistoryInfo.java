/*
 * Maps each module identifier to the time the module was last opened; ModuleHistoryDao sorts on
 * lastTime to list recent modules.
 */
package com.branoro.map.sdk.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * When a module was last opened (table "module_history").
 */
@DatabaseTable(tableName = "module_history")
public class ModuleHistoryInfo {
    @DatabaseField(id = true)
    private String identifier;
    @DatabaseField
    private long lastTime;

    public String getIdentifier() {
        return identifier;
    }

    public long getLastTime() {
        return lastTime;
    }
}
