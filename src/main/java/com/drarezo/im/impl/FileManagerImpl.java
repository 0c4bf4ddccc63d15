/*
 * Computes file MD5s, empties the received-files directory, and downloads a message's file on an
 * RxJava io thread. Either outcome of the download is written to the message's delivery state,
 * stored, and posted on RxFileBus as a DONE or ERROR event for the request.
 */
package com.drarezo.im.impl;

import com.drarezo.im.api.manager.AndroidManager;
import com.drarezo.im.api.manager.FileManager;
import com.drarezo.im.api.manager.MessageManager;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.imfile.FileSDK;
import com.drarezo.imfile.RxFileBus;
import com.drarezo.imfile.api.IMFileEvent;
import com.drarezo.imfile.api.request.DownloadRequest;
import com.drarezo.imfile.api.request.From;
import com.drarezo.imfile.utils.McFileMD5;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

public class FileManagerImpl implements FileManager {

    @Override
    public String md5(String path) {
        return McFileMD5.getFileMD5(path);
    }

    @Override
    public void clearFileCache() {
        try {
            FileUtils.cleanDirectory(new File(AndroidManager.get().recFileDir()));
        } catch (IOException | IllegalArgumentException e) {
            Listeners.report(e);
        }
    }

    @Override
    public void downloadFile(IMMessage message, String taskId) {
        // The message body is the source handed to the download, and the task id both names the
        // task and tags the request.
        DownloadRequest request = FileSDK.getImFileManagerV5().downloadV5(From.IM, taskId, message.getBody()).tag(taskId);
        // execute runs on the io scheduler with no observeOn, so delivered runs on that background
        // thread for both success and failure.
        Completable.fromAction(request::execute).subscribeOn(Schedulers.io()).subscribe(
                () -> delivered(request, message, IMMessage.DeliveryState.SUCCESS),
                e -> delivered(request, message, IMMessage.DeliveryState.FAILED));
    }

    /** The message takes the outcome, and those waiting for the file hear of it under its taskId. */
    private static void delivered(DownloadRequest request, IMMessage message, IMMessage.DeliveryState state) {
        message.setMsgDeliveryState(state.state);
        MessageManager.get().createOrUpdate(message);
        RxFileBus.getDefault().post(new IMFileEvent(request, state == IMMessage.DeliveryState.SUCCESS ? IMFileEvent.STATE.DONE : IMFileEvent.STATE.ERROR));
    }
}
