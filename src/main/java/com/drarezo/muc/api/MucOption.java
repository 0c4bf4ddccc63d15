package com.drarezo.muc.api;

import java.util.List;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

import okhttp3.Interceptor;

/**
 * Settings of the login SDK: the app's key, the login server's base address (ending in "/"),
 * whether accounts are case-insensitive, and extra interceptors for its client.
 */
public class MucOption {
    public String appKey;
    public String host;
    public boolean ignoreCase;
    public List<Interceptor> interceptors;

    /**
     * Where the auth listeners are told: the main thread, as they update the screen.
     */
    public Scheduler getListenerScheduler() {
        return AndroidSchedulers.mainThread();
    }
}
