package com.drarezo.util;

import android.app.Activity;
import android.view.WindowManager;

public final class ViewUtils {

    private ViewUtils() {
    }

    /** Shows the activity over the whole screen (the status bar hidden), or not. */
    public static void setFullScreen(Activity activity, boolean fullScreen) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
