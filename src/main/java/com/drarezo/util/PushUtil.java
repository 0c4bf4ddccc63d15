package com.drarezo.util;

import android.content.Context;

/**
 * Stand-in for the phone makers' push services (Huawei and others), which cannot be had here: it
 * keeps whether the app is registered for pushes, and there is never a push token.
 */
public final class PushUtil {

    private static boolean registered;

    private PushUtil() {
    }

    public static void init(Context context) {
        registered = false;
    }

    public static void register(Context context) {
        registered = true;
    }

    public static void unregister(Context context) {
        registered = false;
    }

    public static void destroy(Context context) {
        registered = false;
    }

    public static String getHuaWeiToken(Context context) {
        return "";
    }
}
