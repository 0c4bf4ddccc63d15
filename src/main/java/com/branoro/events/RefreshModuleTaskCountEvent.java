package com.branoro.events;

/**
 * A module's count of pending tasks (to-dos) is now {@code count}.
 */
public class RefreshModuleTaskCountEvent {
    private final String identifier;
    private final int count;

    public RefreshModuleTaskCountEvent(String identifier, int count) {
        this.identifier = identifier;
        this.count = count;
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getCount() {
        return count;
    }
}
