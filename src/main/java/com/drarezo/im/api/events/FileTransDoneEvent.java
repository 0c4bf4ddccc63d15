package com.drarezo.im.api.events;

/**
 * The IM file transfer tagged {@code tag} is done; the file is at {@code path}.
 */
public class FileTransDoneEvent {
    private final String tag;
    private final String path;

    public FileTransDoneEvent(String tag, String path) {
        this.tag = tag;
        this.path = path;
    }

    public String getTag() {
        return tag;
    }

    public String getPath() {
        return path;
    }
}
