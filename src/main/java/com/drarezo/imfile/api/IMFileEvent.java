package com.drarezo.imfile.api;

import com.drarezo.imfile.api.request.DownloadRequest;

/**
 * A step of a file transfer: started (PRE), progress (PROCESS, in percent), finished (DONE, the file
 * is in place) or failed (ERROR).
 */
public class IMFileEvent {
    public enum STATE {
        PRE,
        PROCESS,
        DONE,
        ERROR
    }

    private final DownloadRequest request;
    private final STATE state;
    private final int progress;

    public IMFileEvent(DownloadRequest request, STATE state, int progress) {
        this.request = request;
        this.state = state;
        this.progress = progress;
    }

    public DownloadRequest getRequest() {
        return request;
    }

    public STATE getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }
}
