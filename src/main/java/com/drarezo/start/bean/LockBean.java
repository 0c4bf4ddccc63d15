package com.drarezo.start.bean;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.branoro.bean.ConfigBean;
import com.branoro.commonui.CommonApplication;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.start.activity.LockActivity;
import com.drarezo.start.activity.LoginActivity;
import com.drarezo.start.activity.SplashActivity;

/**
 * The app lock (gesture pattern or fingerprint) that guards the main screen. The fingerprint lock,
 * when the user has turned it on (SettingLockActivity), opens the unlock page (LockActivity) as the
 * app starts and as it comes back from the background, until a finger unlocks it.
 */
public final class LockBean implements Application.ActivityLifecycleCallbacks {

    private static final String KEY_SKIP_LOCK = "user_skip_lock_pattern";
    private static final String KEY_FINGERPRINT_LOCK = "user_lock_fingerprint";
    private static LockBean instance;
    private int patternFailedTimes;
    /** Whether the app waits to be unlocked: from its start, and again after each stay in the background. */
    private boolean locked = true;
    private int startedActivities;
    private boolean inBackground;
    /** Whether an unlock page is open (or opening): no second one opens over it. */
    private boolean unlocking;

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
     */
    public void startInMainPage(Activity activity, Intent intent) {
        if (MucSdk.curUserInfo() != null) {
            if (ConfigBean.getInstance().getBoolean(KEY_SKIP_LOCK)) {
                locked = false;
            }
            ConfigBean.getInstance().config(KEY_SKIP_LOCK, false);
            lock(activity);
        }
    }

    public boolean isFingerprintLock() {
        return ConfigBean.getInstance().getBoolean(KEY_FINGERPRINT_LOCK);
    }

    public void setFingerprintLock(boolean on) {
        ConfigBean.getInstance().config(KEY_FINGERPRINT_LOCK, on);
    }

    /**
     * Opens the unlock page over the activity while the logged-in user's lock is on and not yet
     * unlocked, unless one is open already. The splash opens none: the main page that it hands on
     * to asks for it.
     */
    private void lock(Activity activity) {
        if (locked && !unlocking && MucSdk.curUserInfo() != null && isFingerprintLock()
                && !(activity instanceof LockActivity || activity instanceof SplashActivity)) {
            unlocking = true;
            activity.startActivity(new Intent(activity, LockActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
    }

    /** The unlock page recognised the user: the app stays unlocked until it goes to the background. */
    public void resetPatternFailedTimes() {
        patternFailedTimes = 0;
        locked = false;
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
        if (startedActivities++ == 0 && inBackground) {
            inBackground = false;
            lock(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedActivities == 0 && !activity.isChangingConfigurations()) {
            inBackground = true;
            locked = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity instanceof LockActivity && !activity.isChangingConfigurations()) {
            unlocking = false;
        }
    }
}
