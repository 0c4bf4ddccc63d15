package com.branoro.event;

/**
 * The number of unread entries in the found (discover) tab.
 */
public class FoundCountEvent {
    private final int count;

    public FoundCountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
