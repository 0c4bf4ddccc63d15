package com.branoro.model;

import java.util.List;

/**
 * What the signed-in user may see of a person's card (hiddenFields: the card's fields, named as in
 * OrganizationUser, that they may not), and for how long (cacheInterval, seconds) the answer may
 * be kept; lastUpdateTime is when it was fetched (ms).
 */
public class VCardExtInfo {
    private long lastUpdateTime;
    private int cacheInterval;
    private List<String> hiddenFields;

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getCacheInterval() {
        return cacheInterval;
    }

    public List<String> getHiddenFields() {
        return hiddenFields;
    }
}
