package com.branoro.bean;

import android.content.Context;

/**
 * The wallet module, which works in the app's context.
 */
public final class WalletNewBean {

    private static Context context;

    private WalletNewBean() {
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }
}
