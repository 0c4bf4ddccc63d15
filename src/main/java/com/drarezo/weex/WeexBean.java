package com.drarezo.weex;

import android.content.Context;

/**
 * The Weex card module, which works in the app's context. The Weex engine itself is not part of
 * this build.
 */
public final class WeexBean {

    private static Context context;

    private WeexBean() {
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }
}
