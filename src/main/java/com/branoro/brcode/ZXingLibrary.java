package com.branoro.brcode;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Settings of the QR and bar-code scanner: the screen it frames codes on, and whether the frame
 * takes the screen's full width (for bar codes).
 */
public final class ZXingLibrary {

    private static int screenWidth;
    private static int screenHeight;
    private static boolean maxWidth;

    private ZXingLibrary() {
    }

    public static void initDisplayOpinion(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static void enableMaxWidth(boolean enable) {
        maxWidth = enable;
    }
}
