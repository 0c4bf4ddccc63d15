package com.drarezo.im.api.events;

/**
 * The IM file transfer tagged {@code tag} failed.
 */
public class FileErrorEvent {
    private final String tag;

    public FileErrorEvent(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
