package com.drarezo.im.api.manager;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.CacheInfo;

/** The user's IM settings, kept by the server. */
public interface SettingManager {

    static SettingManager get() {
        return MIMClient.getManager(SettingManager.class);
    }

    /** Whether the phone's alerts are muted while the user's PC client is online. */
    boolean isMuteAlerts();

    /** Takes the setting at once and sends it to the server in the background. */
    void setMuteAlerts(boolean mute);

    /** The user's client settings as last loaded, or null before they were. */
    CacheInfo getCacheInfo();

    /** Loads the client settings from the server in the background; ImSetCacheListeners hear them. */
    void reloadCacheInfo();

    /** Takes the client settings at once and sends them to the server in the background. */
    void setCacheInfo(CacheInfo cacheInfo);
}
