package com.drarezo.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started at launch so that the web pages' process is up before the first page opens; it has
 * nothing else to do.
 */
public class WebStartProcessService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
