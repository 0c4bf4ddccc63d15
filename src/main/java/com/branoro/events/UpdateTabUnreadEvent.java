package com.branoro.events;

/**
 * The unread count of the home tab at {@code index}, kept by the module {@code identifier}, may
 * have changed.
 */
public class UpdateTabUnreadEvent {
    public final int index;
    public final String identifier;

    public UpdateTabUnreadEvent(int index, String identifier) {
        this.index = index;
        this.identifier = identifier;
    }
}
