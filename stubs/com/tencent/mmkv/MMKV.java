// Stand-in for Tencent MMKV (com.tencent.mmkv). The real library is served, but its store is
// native code that cannot load on the JVM where the app runs here (Robolectric). This small
// replacement keeps each store in SharedPreferences, with the members the app calls; the crypt
// key is taken but the values are stored in clear.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {
    public static final int SINGLE_PROCESS_MODE = 1;

    private static Context context;

    private final SharedPreferences preferences;

    private MMKV(String id) {
        if (context == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        preferences = context.getSharedPreferences("mmkv_" + id, Context.MODE_PRIVATE);
    }

    /**
     * @return the folder the stores are kept in
     */
    public static String initialize(Context context) {
        MMKV.context = context.getApplicationContext();
        return new java.io.File(MMKV.context.getApplicationInfo().dataDir, "shared_prefs").getPath();
    }

    public static MMKV defaultMMKV() {
        return new MMKV("mmkv.default");
    }

    public static MMKV mmkvWithID(String mmapID, int mode, String cryptKey) {
        return new MMKV(mmapID);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public MMKV putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
        return this;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public MMKV putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
        return this;
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public MMKV putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
        return this;
    }
}
