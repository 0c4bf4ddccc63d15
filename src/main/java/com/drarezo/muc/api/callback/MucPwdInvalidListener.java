package com.drarezo.muc.api.callback;

/**
 * Told when the server says the stored password is no longer valid.
 */
public interface MucPwdInvalidListener {
    void onResult(String code, String message);
}
