package com.branoro.events;

/**
 * The network connection came or went.
 */
public class ConnectionChangeEvent {
    private final boolean connected;

    public ConnectionChangeEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
