/*
 * Base application that tracks its activities and turns their lifecycle into app-wide events. The
 * constructor stores the instance for the static getters. onCreate sets up the app's paths and
 * registers activity callbacks, which add and remove activities in AppManager and count started
 * activities. The first created activity raises onAppStartup. The count rising from zero raises
 * onAppForeground, and falling to zero raises onAppBackground, each given the milliseconds since
 * the previous switch.
 */
package com.branoro.commonui;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;

import com.branoro.common.sdk.util.URL;
import com.drarezo.base.AppManager;
import com.drarezo.lifecycle.McAppCallbacks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Observable;

/**
 * The app's base application: the one instance, its activities in {@link AppManager}, and its own
 * lifecycle (start-up, background, foreground) for the {@link McAppCallbacks} registered with it.
 */
public abstract class CommonApplication extends Application {

    private static CommonApplication app;

    /**
     * Copy-on-write, so a callback can be registered while the list is being walked.
     */
    private final List<McAppCallbacks> appCallbacks = new CopyOnWriteArrayList<>();
    private boolean started;
    /**
     * The number of activities between onStart and onStop.
     */
    private int startedActivities;
    /**
     * The elapsedRealtime of the last startup, foreground or background switch.
     */
    private long switchedAt;

    public CommonApplication() {
        app = this;
    }

    public static CommonApplication getApp() {
        return app;
    }

    public static CommonApplication getAppContext() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        URL.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                AppManager.addActivity(activity);
                if (!started) {
                    started = true;
                    switchedAt = SystemClock.elapsedRealtime();
                    for (McAppCallbacks callbacks : appCallbacks) {
                        callbacks.onAppStartup();
                    }
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Only the step from 0 to 1 counts as foreground. When moving between the app's
                // own screens, the new one starts before the old one stops, so the count stays
                // above zero. The first foreground reports the time since the first activity was
                // created.
                if (startedActivities++ == 0) {
                    long background = SystemClock.elapsedRealtime() - switchedAt;
                    switchedAt = SystemClock.elapsedRealtime();
                    for (McAppCallbacks callbacks : appCallbacks) {
                        callbacks.onAppForeground(background);
                    }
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
                // Example: screens A and B started make 2, and stopping A leaves 1 with no event.
                // Stopping B reaches 0 and reports how long the app was in front.
                if (--startedActivities == 0) {
                    long lasts = SystemClock.elapsedRealtime() - switchedAt;
                    switchedAt = SystemClock.elapsedRealtime();
                    for (McAppCallbacks callbacks : appCallbacks) {
                        callbacks.onAppBackground(lasts);
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                AppManager.removeActivity(activity);
            }
        });
    }

    /**
     * Callbacks registered after start-up hear of it at once.
     */
    public void registerMcAppCallbacks(McAppCallbacks callbacks) {
        appCallbacks.add(callbacks);
        if (started) {
            callbacks.onAppStartup();
        }
    }

    public boolean isAppBackground() {
        // This is also true before any activity has started.
        return startedActivities == 0;
    }

    @RequiresApi(26)
    public NotificationChannel getNotificationChannelHigh(String channelId, String channelName, Context context) {
        return new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
    }

    public abstract String getLastUid();

    public abstract Observable<String> logout();
}
