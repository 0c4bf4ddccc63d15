package com.drarezo.muc.api.error;

/**
 * The automatic re-login failed: the stored login no longer works and the user must log in.
 */
public class MucAuthException extends RuntimeException {
    public MucAuthException(Throwable cause) {
        super(cause);
    }
}
