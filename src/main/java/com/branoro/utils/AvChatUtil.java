package com.branoro.utils;

import android.content.Context;

/**
 * The audio and video call module: who is signed in to it. The call service itself is not part of
 * this build.
 */
public final class AvChatUtil {

    private static Context context;
    private static String username;
    private static String employeeNumber;

    private AvChatUtil() {
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static void login(Context context, String username, String employeeNumber) {
        AvChatUtil.username = username;
        AvChatUtil.employeeNumber = employeeNumber;
    }

    public static void logout() {
        username = null;
        employeeNumber = null;
    }
}
