package com.branoro.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.branoro.events.HideSyncLoadingEvent;
import com.branoro.events.SyncOrganizationEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Runs while the user is logged in, started by the main screen after the MUC login. It keeps
 * whether an organisation sync is under way: from a sync request until the sync's end.
 */
public class ConnectService extends Service {
    boolean syncing;

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public boolean isSyncing() {
        return syncing;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SyncOrganizationEvent event) {
        syncing = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HideSyncLoadingEvent event) {
        syncing = false;
    }
}
