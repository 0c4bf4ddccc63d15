package com.branoro.web;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.bean.ModuleCore;

/**
 * The web pages' link to the main process: it keeps the app's {@link WebService} bound, and
 * gives them the app store's modules.
 */
public final class WebAidlManger {

    private static Messenger service;
    private static Context appContext;

    /**
     * What the web pages reach in the main process.
     */
    public interface WebInterface {
        ModuleCore getIModule();
    }

    private WebAidlManger() {
    }

    public static WebInterface getInterface() {
        return () -> ModuleBean.getInstance(appContext);
    }

    public static void bindService(Context context) {
        appContext = context.getApplicationContext();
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
