package com.drarezo.app;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Watches module installs for the main screen's lifetime: when a module is installed, the screens
 * listing modules are told the catalogue changed.
 */
public class MamModuleObserver implements LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        EventBus.getDefault().register(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(RefreshModuleProgressEvent event) {
        if (event.getState() == 3) {
            EventBus.getDefault().post(new MdEvent.RefreshModuleEvent());
        }
    }
}
