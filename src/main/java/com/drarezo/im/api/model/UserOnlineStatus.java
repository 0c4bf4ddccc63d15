package com.drarezo.im.api.model;

/**
 * One of the user's clients came online or went offline: its platform ("pc", "android") and state.
 */
public class UserOnlineStatus {

    private String platform;
    private boolean online;

    public String getPlatform() {
        return platform;
    }

    public boolean isOnline() {
        return online;
    }
}
