/*
 * Tracks whether the user's PC client is online and relays the server's online pushes to
 * OnlineStatusListeners. Every push reaches change, and only a "pc" push also updates the flag.
 * mockPcOnline drives the same path by hand.
 */
package com.drarezo.im.impl;

import com.drarezo.im.api.listener.OnlineStatusListener;
import com.drarezo.im.api.manager.UserManager;
import com.drarezo.im.api.model.UserOnlineStatus;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class UserManagerImpl implements UserManager {

    private volatile boolean pcOnline;

    @Override
    public boolean isPcOnline() {
        return pcOnline;
    }

    @Override
    public void mockPcOnline(boolean online) {
        pcOnline(online);
    }

    /** The PC state; OnlineStatusListeners hear a change. */
    public void pcOnline(boolean online) {
        // A repeated state is dropped, so a second identical push or mock call posts no pcChange.
        if (pcOnline != online) {
            pcOnline = online;
            Listeners.post(OnlineStatusListener.class, listener -> listener.pcChange(online));
        }
    }

    /** The server's push of one of the user's clients going online or offline. */
    public void onOnline(JsonObject push) {
        UserOnlineStatus status = new Gson().fromJson(push, UserOnlineStatus.class);
        Listeners.post(OnlineStatusListener.class, listener -> listener.change(status));
        if ("pc".equals(status.getPlatform())) {
            pcOnline(status.isOnline());
        }
    }
}
