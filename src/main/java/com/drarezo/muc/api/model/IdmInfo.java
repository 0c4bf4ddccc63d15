package com.drarezo.muc.api.model;

/**
 * The single-sign-on ticket of the identity server (IDM).
 */
public class IdmInfo {
    private String siamtgt;

    public String getSiamtgt() {
        return siamtgt;
    }
}
