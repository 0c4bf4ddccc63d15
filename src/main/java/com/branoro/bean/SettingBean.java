package com.branoro.bean;

import com.drarezo.im.api.manager.SettingManager;
import com.drarezo.im.api.model.CacheInfo;

import java.util.Calendar;

/**
 * The user's message settings. They live in the client cache that the IM server keeps for all the
 * user's clients (CacheInfo); a switch not set yet is on. Writes go to the server in the
 * background.
 */
public final class SettingBean {

    /** The quiet time a switched-on "do not disturb" starts with: 22:00 to 8:00. */
    static final int DEFAULT_MUTE_START = 22 * 60;
    static final int DEFAULT_MUTE_END = 8 * 60;

    private static final SettingBean INSTANCE = new SettingBean();

    private interface Change {
        void apply(CacheInfo cacheInfo);
    }

    private SettingBean() {
    }

    public static SettingBean getInstance() {
        return INSTANCE;
    }

    /** The client cache as last loaded, or null. */
    public CacheInfo getClientCache() {
        return SettingManager.get().getCacheInfo();
    }

    /** Loads the client cache from the IM server (after each login). */
    public void reloadClientCache() {
        SettingManager.get().reloadCacheInfo();
    }

    public boolean isNotifyMessageEnableByCacheInfo() {
        CacheInfo cache = getClientCache();
        return cache == null || cache.getNotify() == null || cache.getNotify();
    }

    public boolean isMessageVoiceEnableByCacheInfo() {
        CacheInfo cache = getClientCache();
        return cache == null || cache.getVoice() == null || cache.getVoice();
    }

    public boolean isMessageVibrateEnableByCacheInfo() {
        CacheInfo cache = getClientCache();
        return cache == null || cache.getVibrate() == null || cache.getVibrate();
    }

    /** Whether notifications show the message's text. */
    public boolean isMessagePlain() {
        CacheInfo cache = getClientCache();
        return cache == null || Boolean.TRUE.equals(cache.getPush_plain());
    }

    /** Whether now is in the quiet time (which may span midnight). */
    public boolean isInMuteTime() {
        CacheInfo cache = getClientCache();
        if (cache == null || !cache.isSetMuteStartEndTime()) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int start = cache.getMuteStartTime();
        int end = cache.getMuteEndTime();
        return start < end ? minute >= start && minute < end : minute >= start || minute < end;
    }

    /** Switches the quiet time on, from 22:00 to 8:00. */
    public void setMuteTime() {
        setMuteTime(DEFAULT_MUTE_START, DEFAULT_MUTE_END);
    }

    /** The quiet time in minutes of the day; 0 and 0 switch it off. */
    public void setMuteTime(int start, int end) {
        change(cache -> cache.setMuteTime(start, end));
    }

    public void setMessageNotify(boolean notify) {
        change(cache -> cache.setNotify(notify));
    }

    public void setMessagePlain(boolean plain) {
        change(cache -> cache.setPush_plain(plain));
    }

    public void setMessageVoice(boolean voice) {
        change(cache -> cache.setVoice(voice));
    }

    public void setMessageVibrate(boolean vibrate) {
        change(cache -> cache.setVibrate(vibrate));
    }

    /** Whether the service number's messages go into the service number aid. */
    public boolean inSNAid(int aid) {
        CacheInfo cache = getClientCache();
        return cache != null && cache.getSnAid().contains(aid);
    }

    /** After a login from a web page the gesture lock is not asked for. */
    public void setSkipLockPattern(boolean skip) {
        ConfigBean.getInstance().config("user_skip_lock_pattern", skip);
    }

    private synchronized void change(Change change) {
        CacheInfo cache = getClientCache();
        if (cache == null) {
            cache = new CacheInfo();
        }
        change.apply(cache);
        SettingManager.get().setCacheInfo(cache);
    }
}
