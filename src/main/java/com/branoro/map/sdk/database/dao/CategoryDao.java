/*
 * Saves and lists catalogue categories through the ORMLite DAO that MamOpenHelper provides for the
 * application context; the helper is looked up again on each call.
 */
package com.branoro.map.sdk.database.dao;

import android.content.Context;

import com.branoro.map.sdk.database.MamOpenHelper;
import com.branoro.map.sdk.model.CategoryInfo;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * The catalogue's categories in the current employee's store.
 */
public class CategoryDao {
    private final Context context;

    private CategoryDao(Context context) {
        this.context = context.getApplicationContext();
    }

    public static CategoryDao getInstance(Context context) {
        // Each call builds a new instance, so callers share nothing beyond the database.
        return new CategoryDao(context);
    }

    public void createOrUpdate(CategoryInfo category) throws SQLException {
        // Rows are keyed by name, and only that column is mapped, so the category's modules list
        // is not written.
        MamOpenHelper.getHelper(context).getDao(CategoryInfo.class).createOrUpdate(category);
    }

    public List<CategoryInfo> queryAll() throws SQLException {
        Dao<CategoryInfo, String> dao = MamOpenHelper.getHelper(context).getDao(CategoryInfo.class);
        return dao.queryForAll();
    }
}
