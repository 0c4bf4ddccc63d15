/*
 * Keeps the user's alert muting and client cache setting in memory and syncs them with the server
 * through ImConnect. Setters change the local field first, so the getters see the new value at
 * once, then send the request on an RxJava IO thread without waiting; a failure goes to
 * Listeners.report and leaves the local value as set. Login clears the cache until
 * reloadCacheInfo's answer or a server push arrives through onCache. Both a local set and a server
 * update then post to Listeners under Function0. The fields are volatile because the IO thread
 * writes cacheInfo while other threads read it.
 */
package com.drarezo.im.impl;

import com.drarezo.im.api.manager.SettingManager;
import com.drarezo.im.api.model.CacheInfo;
import com.drarezo.im.core.ImConnect;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Completable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import kotlin.jvm.functions.Function0;

public class SettingManagerImpl implements SettingManager {

    private static final Gson GSON = new Gson();

    private volatile boolean muteAlerts;
    private volatile CacheInfo cacheInfo;

    /** The settings the server answered the login with; the client cache is the new user's once reloaded. */
    public void onLogin(JsonObject login) {
        // The login object must carry muteAlerts; if it is absent, get returns null and this
        // throws.
        muteAlerts = login.get("muteAlerts").getAsBoolean();
        cacheInfo = null;
    }

    @Override
    public boolean isMuteAlerts() {
        return muteAlerts;
    }

    @Override
    public void setMuteAlerts(boolean mute) {
        muteAlerts = mute;
        JsonObject args = new JsonObject();
        args.addProperty("muteAlerts", mute);
        background(() -> ImConnect.getInstance().request("setting", args));
    }

    @Override
    public CacheInfo getCacheInfo() {
        return cacheInfo;
    }

    @Override
    public void reloadCacheInfo() {
        background(() -> onCache(ImConnect.getInstance().request("getCache", null)));
    }

    @Override
    public void setCacheInfo(CacheInfo cacheInfo) {
        this.cacheInfo = cacheInfo;
        JsonObject args = new JsonObject();
        // A null cacheInfo is sent as a JSON null, which Gson's toJsonTree returns for null.
        args.add("cache", GSON.toJsonTree(cacheInfo));
        background(() -> ImConnect.getInstance().request("setCache", args));
        Listeners.post(Function0.class, Function0::invoke);
    }

    /** The client settings from the server (its answer, or its push of another client's change). */
    public void onCache(JsonElement cache) {
        // Gson returns null for a null or JSON-null element, so such an answer leaves no cache.
        cacheInfo = GSON.fromJson(cache, CacheInfo.class);
        Listeners.post(Function0.class, Function0::invoke);
    }

    /**
     * Fire and forget: completion is ignored and errors reach only Listeners.report, so callers
     * never see them.
     */
    private static void background(Action action) {
        Completable.fromAction(action)
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, Listeners::report);
    }
}
