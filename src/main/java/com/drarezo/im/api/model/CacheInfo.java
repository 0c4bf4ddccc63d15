package com.drarezo.im.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's client settings, which the IM server keeps so that all the user's clients share them
 * (SettingManager reads and writes them). A setting not set yet is null.
 */
public class CacheInfo {

    /** Whether notifications show the message's content. */
    private Boolean push_plain;
    /** Whether new messages are notified at all, with sound and with vibration. */
    private Boolean notify;
    private Boolean voice;
    private Boolean vibrate;
    /** The daily quiet time, in minutes of the day; both 0 when none is set. */
    private int muteStartTime;
    private int muteEndTime;
    /** The service numbers whose messages go into the service number aid. */
    private List<Integer> snAid = new ArrayList<>();

    public Boolean getPush_plain() {
        return push_plain;
    }

    public void setPush_plain(Boolean push_plain) {
        this.push_plain = push_plain;
    }

    public Boolean getNotify() {
        return notify;
    }

    public void setNotify(Boolean notify) {
        this.notify = notify;
    }

    public Boolean getVoice() {
        return voice;
    }

    public void setVoice(Boolean voice) {
        this.voice = voice;
    }

    public Boolean getVibrate() {
        return vibrate;
    }

    public void setVibrate(Boolean vibrate) {
        this.vibrate = vibrate;
    }

    public int getMuteStartTime() {
        return muteStartTime;
    }

    public int getMuteEndTime() {
        return muteEndTime;
    }

    public void setMuteTime(int start, int end) {
        muteStartTime = start;
        muteEndTime = end;
    }

    public boolean isSetMuteStartEndTime() {
        return muteStartTime != muteEndTime;
    }

    public List<Integer> getSnAid() {
        return snAid == null ? new ArrayList<>() : snAid;
    }
}
