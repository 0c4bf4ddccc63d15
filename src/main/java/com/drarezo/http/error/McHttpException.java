package com.drarezo.http.error;

/**
 * A server answer that carries an error code instead of data.
 */
public class McHttpException extends RuntimeException {
    private final int errorCode;

    public McHttpException(int errorCode, String msg) {
        super(msg);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
