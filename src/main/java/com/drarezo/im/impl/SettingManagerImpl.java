package com.drarezo.im.impl;

import com.drarezo.im.api.manager.SettingManager;
import com.drarezo.im.core.ImConnect;
import com.google.gson.JsonObject;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

public class SettingManagerImpl implements SettingManager {

    private volatile boolean muteAlerts;

    /** The settings the server answered the login with. */
    public void onLogin(JsonObject login) {
        muteAlerts = login.get("muteAlerts").getAsBoolean();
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
        Completable.fromAction(() -> ImConnect.getInstance().request("setting", args))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, Listeners::report);
    }
}
