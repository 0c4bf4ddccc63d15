package com.branoro.events;

/**
 * The message receive mode of the group (session) {@code sid} changed to {@code mode}.
 */
public class RecModeChangeEvent {
    private final String sid;
    private final int mode;

    public RecModeChangeEvent(String sid, int mode) {
        this.sid = sid;
        this.mode = mode;
    }

    public String getSid() {
        return sid;
    }

    public int getMode() {
        return mode;
    }
}
