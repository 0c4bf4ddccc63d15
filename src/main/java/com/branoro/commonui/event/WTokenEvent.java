package com.branoro.commonui.event;

/**
 * A soft token (W-Token) was generated.
 */
public class WTokenEvent {
    private final String token;

    public WTokenEvent(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
