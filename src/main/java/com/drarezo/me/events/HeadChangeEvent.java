package com.drarezo.me.events;

/**
 * The user's head picture (avatar) changed; the new one is at {@code path} (a file or URL).
 */
public class HeadChangeEvent {
    private final String path;

    public HeadChangeEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
