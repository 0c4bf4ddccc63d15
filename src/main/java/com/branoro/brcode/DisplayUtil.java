package com.branoro.brcode;

import android.content.Context;

/**
 * Converts sizes from dp to pixels of the screen.
 */
public final class DisplayUtil {

    private DisplayUtil() {
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
