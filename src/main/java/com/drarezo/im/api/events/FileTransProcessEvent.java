package com.drarezo.im.api.events;

/**
 * The IM file transfer tagged {@code tag} is {@code progress} percent done.
 */
public class FileTransProcessEvent {
    private final String tag;
    private final int progress;

    public FileTransProcessEvent(String tag, int progress) {
        this.tag = tag;
        this.progress = progress;
    }

    public String getTag() {
        return tag;
    }

    public int getProgress() {
        return progress;
    }
}
