package com.branoro.web;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

/**
 * The web pages' link to the main process: it keeps the app's {@link WebService} bound.
 */
public final class WebAidlManger {

    private static Messenger service;

    private WebAidlManger() {
    }

    public static void bindService(Context context) {
        context.bindService(new Intent(context, WebService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = new Messenger(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        }, Context.BIND_AUTO_CREATE);
    }
}
