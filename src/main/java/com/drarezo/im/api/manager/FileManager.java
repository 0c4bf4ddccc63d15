package com.drarezo.im.api.manager;

import com.drarezo.im.api.MIMClient;

/** The files of IM messages on this device. */
public interface FileManager {

    static FileManager get() {
        return MIMClient.getManager(FileManager.class);
    }

    /** The file's MD5, in lower-case hex; null if it cannot be read. */
    String md5(String path);

    /** Deletes the downloaded files of messages (AndroidManager.recFileDir()). */
    void clearFileCache();
}
