/*
 * Tracks, in creation order, each activity whose class lies in the com.drarezo.appbrand package or
 * below, from its creation until its destruction. The constructor registers the instance with the
 * application, so it sees each activity created in that process afterwards.
 */
package com.drarezo.appbrand;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open screens of mini apps (the app-brand screens), which run in their own processes,
 * so the app knows which of them are showing.
 */
public class AppBrandRemoteLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private final List<Activity> appBrandActivities = new ArrayList<>();

    public AppBrandRemoteLifecycleCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * The test is a prefix of the fully qualified class name, so subpackages count too and a class
     * elsewhere never does.
     */
    private static boolean isAppBrand(Activity activity) {
        return activity.getClass().getName().startsWith("com.drarezo.appbrand.");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (isAppBrand(activity)) {
            appBrandActivities.add(activity);
        }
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
        // No check is needed here: removing an activity that was never added leaves the list
        // unchanged.
        appBrandActivities.remove(activity);
    }
}
