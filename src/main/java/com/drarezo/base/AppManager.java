/*
 * A process-wide registry of open activities, filled by the application through addActivity and
 * removeActivity. The finishing methods only call finish and leave removal to that path.
 */
package com.drarezo.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The app's open activities, oldest first; the application keeps it up to date.
 */
public final class AppManager {

    private static final Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    public static void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public static Stack<Activity> getActivityStack() {
        return activityStack;
    }

    public static Activity getCurrentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /**
     * Finishes every activity above the newest one of this class.
     */
    public static void goBackToActivity(Class<?> cls) {
        // Walks from the newest activity down, finishing each one until it meets an instance of
        // cls, which stays open. With [A, B, C] and cls A, C and then B finish; if there is no
        // instance, every activity finishes.
        for (int i = activityStack.size() - 1; i >= 0 && !cls.isInstance(activityStack.get(i)); i--) {
            activityStack.get(i).finish();
        }
    }

    public static void finishActivity(Class<?> cls) {
        // The loop runs over a copy, so changes to the stack while activities finish cannot upset
        // it.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (cls.isInstance(activity)) {
                activity.finish();
            }
        }
    }

    public static void exit() {
        for (Activity activity : new ArrayList<>(activityStack)) {
            activity.finish();
        }
    }
}
