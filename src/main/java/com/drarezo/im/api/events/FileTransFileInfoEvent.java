package com.drarezo.im.api.events;

/**
 * The IM file transfer tagged {@code tag} got its file's details and is about to start.
 */
public class FileTransFileInfoEvent {
    private final String tag;

    public FileTransFileInfoEvent(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
