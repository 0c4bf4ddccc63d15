package com.drarezo.imfile.api;

import com.drarezo.imfile.api.request.DownloadRequest;
import com.drarezo.imfile.api.request.From;

/**
 * Transfers through the V5 file service.
 */
public class ImFileManagerV5 {

    /**
     * A download of the file with the key; name: what the caller knows the file as (for the log).
     */
    public DownloadRequest downloadV5(From from, String key, Object name) {
        return new DownloadRequest(from, key, name);
    }
}
