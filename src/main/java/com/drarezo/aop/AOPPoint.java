package com.drarezo.aop;

import android.app.Activity;

import com.drarezo.base.annotation.McAspect;

/**
 * Points in the app's flow where a flavour's aspect may hook in; without one they do nothing.
 */
public final class AOPPoint {

    private AOPPoint() {
    }

    @McAspect
    public static void showInMain(Activity activity) {
    }

    @McAspect
    public static void getUserInfoSuccess(AOPUserInfo info) {
    }

    @McAspect
    public static void loginSuccess() {
    }
}
