package com.drarezo.im.api.exception;

/**
 * Thrown by a FileListener to refuse a file transfer; the SDK shows the string resource.
 */
public class FileBisException extends RuntimeException {

    private final int stringResId;

    public FileBisException(int stringResId, String message) {
        super(message);
        this.stringResId = stringResId;
    }

    public int getStringResId() {
        return stringResId;
    }
}
