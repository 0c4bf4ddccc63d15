package com.branoro.events;

/**
 * The aid (assistant) session of the given type was removed.
 */
public class AidSessionRemoveEvent {
    private final int aidType;

    public AidSessionRemoveEvent(int aidType) {
        this.aidType = aidType;
    }

    public int getAidType() {
        return aidType;
    }
}
