package com.drarezo.imfile.api;

import com.drarezo.imfile.api.request.DownloadRequest;

/** A step of a file transfer: started, progressed, done or failed. */
public class IMFileEvent {

    public enum STATE {
        PRE, PROCESS, DONE, ERROR
    }

    private final DownloadRequest request;
    private final STATE state;

    public IMFileEvent(DownloadRequest request, STATE state) {
        this.request = request;
        this.state = state;
    }

    public DownloadRequest getRequest() {
        return request;
    }

    /** The transfer, with its progress. */
    public DownloadRequest getImFileTask() {
        return request;
    }

    public STATE getState() {
        return state;
    }
}
