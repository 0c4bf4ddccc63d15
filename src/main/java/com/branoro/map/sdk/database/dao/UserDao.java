package com.branoro.map.sdk.database.dao;

import android.content.Context;

import com.branoro.map.sdk.database.MamOpenHelper;
import com.branoro.map.sdk.model.MapUserInfo;

import java.sql.SQLException;

/**
 * The users signed in to the app store, in the current employee's store.
 */
public class UserDao {
    private final Context context;

    private UserDao(Context context) {
        this.context = context.getApplicationContext();
    }

    public static UserDao getInstance(Context context) {
        return new UserDao(context);
    }

    public void createOrUpdate(MapUserInfo user) throws SQLException {
        MamOpenHelper.getHelper(context).getDao(MapUserInfo.class).createOrUpdate(user);
    }
}
