// Stand-in for Tencent Bugly's crash reporting, a service that cannot be reached here: reports go
// to the device log instead of Bugly's servers.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class CrashReport {

    private static final String TAG = "CrashReport";
    private static String userId;
    private static final Map<String, String> userData = new TreeMap<>();

    public static void initCrashReport(Context context, String appId, boolean debug) {
        Log.i(TAG, "crash reporting for " + context.getPackageName());
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void putUserData(Context context, String key, String value) {
        userData.put(key, value);
    }

    public static void postCatchedException(Throwable throwable) {
        Log.e(TAG, "user " + userId + " " + userData, throwable);
    }

    public static void testJavaCrash() {
        throw new RuntimeException("This Crash create for Test! You can go to Bugly see more detail!");
    }
}
