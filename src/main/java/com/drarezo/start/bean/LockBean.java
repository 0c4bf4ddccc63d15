package com.drarezo.start.bean;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.branoro.bean.ConfigBean;
import com.branoro.commonui.CommonApplication;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.start.activity.LoginActivity;

/**
 * The app lock (gesture pattern or fingerprint) that guards the main screen.
 */
public final class LockBean implements Application.ActivityLifecycleCallbacks {

    private static final String KEY_SKIP_LOCK = "user_skip_lock_pattern";
    private static LockBean instance;
    private int patternFailedTimes;

    private LockBean() {
    }

    public static synchronized LockBean getInstance(Context context) {
        if (instance == null) {
            instance = new LockBean();
        }
        return instance;
    }

    /**
     * The main page asks for the lock as it opens, except once right after a login
     * ({@code SettingBean.setSkipLockPattern}): that skip, kept for the user, is used up here.
     * Nothing in the app sets a lock yet, so there is nothing more to ask for.
     */
    public void startInMainPage(Activity activity, Intent intent) {
        if (MucSdk.curUserInfo() != null) {
            ConfigBean.getInstance().config(KEY_SKIP_LOCK, false);
        }
    }

    public void resetPatternFailedTimes() {
        patternFailedTimes = 0;
    }

    /**
     * The user gives up on the lock and logs in again instead.
     */
    public void clickOtherLogin(Activity activity) {
        CommonApplication.getApp().logout().subscribe(uid -> { }, Throwable::printStackTrace);
        LoginActivity.intent(activity).start();
        activity.finish();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
