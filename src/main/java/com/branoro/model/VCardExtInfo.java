package com.branoro.model;

/**
 * What the signed-in user may see of a person's card, and for how long (cacheInterval, seconds)
 * the answer may be kept; lastUpdateTime is when it was fetched (ms).
 */
public class VCardExtInfo {
    private long lastUpdateTime;
    private int cacheInterval;

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getCacheInterval() {
        return cacheInterval;
    }
}
