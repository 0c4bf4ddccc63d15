package com.branoro.events;

/**
 * The outcome of the MUC login, posted sticky.
 */
public class McLoginEvent {
    private final boolean success;

    private McLoginEvent(boolean success) {
        this.success = success;
    }

    public static McLoginEvent success() {
        return new McLoginEvent(true);
    }

    public boolean isSuccess() {
        return success;
    }
}
