package com.branoro.events;

/**
 * The VPN connection a web module asked for came up or failed.
 */
public class VPNResultEvent {
    private final boolean success;

    public VPNResultEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
