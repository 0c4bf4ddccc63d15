package com.drarezo.im.api.type;

import android.text.TextUtils;

/**
 * The connection's state, as StatusListener hears it. {@link #code} is the server's code of the
 * last change to this state (a login failure's reason), or null when the client set it itself.
 */
public enum StatusCode {
    LOGIN_SUCCESS,
    LOGIN_FAILED,
    KICKED,
    DISCONNECT,
    NETWORK_ERROR,
    CONNECT_FAILED;

    /** The server's answer to a connect whose token it does not accept. */
    public static final String CODE_INVALID_TOKEN = "61004";

    public String code;

    public boolean isInvalidToken() {
        return TextUtils.equals(code, CODE_INVALID_TOKEN);
    }
}
