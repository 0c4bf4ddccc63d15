package com.branoro.map.sdk.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * A category of the app-store catalogue (table "category"); the server sends its modules with it.
 */
@DatabaseTable(tableName = "category")
public class CategoryInfo {
    @DatabaseField(id = true)
    private String name;

    private List<ModuleInfo> modules;

    public String getName() {
        return name;
    }

    public List<ModuleInfo> getModules() {
        return modules;
    }
}
