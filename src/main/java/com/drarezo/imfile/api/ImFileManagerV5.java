package com.drarezo.imfile.api;

import com.drarezo.imfile.api.request.DownloadRequest;
import com.drarezo.imfile.api.request.From;

/**
 * Transfers through the V5 file service.
 */
public class ImFileManagerV5 {

    /**
     * A download of the key's file, to start(); extra is what the caller knows the file by.
     */
    public DownloadRequest downloadV5(From from, String key, Object extra) {
        return new DownloadRequest(from, key, extra);
    }
}
