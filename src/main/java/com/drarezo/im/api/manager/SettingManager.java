package com.drarezo.im.api.manager;

import com.drarezo.im.api.MIMClient;

/** The user's IM settings, kept by the server. */
public interface SettingManager {

    static SettingManager get() {
        return MIMClient.getManager(SettingManager.class);
    }

    /** Whether the phone's alerts are muted while the user's PC client is online. */
    boolean isMuteAlerts();

    /** Takes the setting at once and sends it to the server in the background. */
    void setMuteAlerts(boolean mute);
}
