package com.drarezo.me.events;

/**
 * The user's signature (status line) changed to {@code signature}.
 */
public class SignatureEvent {
    private final String signature;

    public SignatureEvent(String signature) {
        this.signature = signature;
    }

    public String getSignature() {
        return signature;
    }
}
