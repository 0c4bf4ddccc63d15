package com.drarezo.im.api.manager;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.IMMessage;

/** The files of IM messages on this device. */
public interface FileManager {

    static FileManager get() {
        return MIMClient.getManager(FileManager.class);
    }

    /** The file's MD5, in lower-case hex; null if it cannot be read. */
    String md5(String path);

    /** Deletes the downloaded files of messages (AndroidManager.recFileDir()). */
    void clearFileCache();

    /**
     * Downloads, in the background, the message's file with the transfer id into the received files
     * (ImMessageFileHelper.filePath(taskId)); RxFileBus tells its steps, tagged with the taskId. The
     * message is then stored as delivered, or as failed.
     */
    void downloadFile(IMMessage message, String taskId);
}
