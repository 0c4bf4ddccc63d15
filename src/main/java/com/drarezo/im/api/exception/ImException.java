package com.drarezo.im.api.exception;

/**
 * A failed IM request: the server's code and message, or {@link #CODE_NETWORK} when the server
 * could not be reached or did not answer.
 */
public class ImException extends RuntimeException {

    public static final String CODE_NETWORK = "-1";

    private final String code;

    public ImException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
