package com.drarezo.im.api.listener;

import com.drarezo.im.api.model.IMMessage;

/**
 * Asked before a file message is uploaded or downloaded (it may refuse with a FileBisException),
 * and told when a transfer failed.
 */
public interface FileListener {
    void onResult(IMMessage message, boolean isUpload) throws RuntimeException;

    void onResult(IMMessage error);
}
