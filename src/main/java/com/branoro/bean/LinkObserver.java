package com.branoro.bean;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.support.v4.app.FragmentActivity;

/**
 * Ties a web page's links to its screen: registered with the screen's lifecycle, it lets go of
 * the screen when the screen ends.
 */
public class LinkObserver implements LifecycleObserver {

    private FragmentActivity activity;

    private LinkObserver(FragmentActivity activity) {
        this.activity = activity;
    }

    public static LinkObserver newInstance(FragmentActivity activity) {
        return new LinkObserver(activity);
    }

    public void register() {
        activity.getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void unregister() {
        if (activity != null) {
            activity.getLifecycle().removeObserver(this);
            activity = null;
        }
    }
}
