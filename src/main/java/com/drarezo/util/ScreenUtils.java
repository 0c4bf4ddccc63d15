package com.drarezo.util;

import android.content.Context;

import com.branoro.commonui.util.ScreenUtil;

/**
 * The screen's dimensions.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * The width of the screen in pixels, in the current orientation.
     */
    public static int getScreenWidth(Context context) {
        return ScreenUtil.getDisplayWidth(context);
    }
}
