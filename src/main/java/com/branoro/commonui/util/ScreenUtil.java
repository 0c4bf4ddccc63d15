package com.branoro.commonui.util;

import android.content.Context;

/**
 * The screen's dimensions.
 */
public final class ScreenUtil {

    private ScreenUtil() {
    }

    /**
     * The width of the display in pixels, in the current orientation.
     */
    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
