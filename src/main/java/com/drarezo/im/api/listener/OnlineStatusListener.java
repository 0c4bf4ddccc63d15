package com.drarezo.im.api.listener;

import com.drarezo.im.api.model.UserOnlineStatus;

/** Hears the online state of the user's other clients, on the main thread. */
public interface OnlineStatusListener {
    default void change(UserOnlineStatus status) {
    }

    /** The user's PC client came online or went offline. */
    void pcChange(boolean isOnline);
}
