package com.drarezo.util;

import android.content.Context;

/**
 * Size conversions for the screen's density.
 */
public final class SizeUtils {

    private SizeUtils() {
    }

    /**
     * Density-independent pixels to pixels, rounded to the nearest pixel.
     */
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
