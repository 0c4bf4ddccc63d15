/*
 * Keeps string and boolean settings in one of two private SharedPreferences files: "config" for
 * app-wide keys, or "config_" plus the last logged-in uid for per-user keys. Methods given only a
 * key pick the file by the "user_" prefix, while the overloads with a flag let the caller choose.
 * Writes use apply(), so they are saved in the background.
 */
package com.branoro.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.branoro.commonui.CommonApplication;

/**
 * The app's settings store. Keys starting with "user_" belong to the logged-in user, all others
 * to the app, unless the caller says which.
 */
public final class ConfigBean {

    private static final ConfigBean INSTANCE = new ConfigBean();

    private ConfigBean() {
    }

    public static ConfigBean getInstance() {
        return INSTANCE;
    }

    SharedPreferences preferences(boolean global) {
        CommonApplication app = CommonApplication.getApp();
        // The user file is chosen again on each call, so once getLastUid() changes, the same key
        // reaches another file; uid 42 gives "config_42".
        String name = global ? "config" : "config_" + app.getLastUid();
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static boolean global(String key) {
        return !key.startsWith("user_");
    }

    public String get(String key) {
        return get(key, null, global(key));
    }

    public String get(String key, String defaultValue, boolean global) {
        return preferences(global).getString(key, defaultValue);
    }

    public boolean getBoolean(String key) {
        // A key never stored reads as false.
        return preferences(global(key)).getBoolean(key, false);
    }

    public void config(String key, String value) {
        config(key, value, global(key));
    }

    public void config(String key, String value, boolean global) {
        preferences(global).edit().putString(key, value).apply();
    }

    public void config(String key, boolean value) {
        config(key, value, global(key));
    }

    public void config(String key, boolean value, boolean global) {
        preferences(global).edit().putBoolean(key, value).apply();
    }
}
