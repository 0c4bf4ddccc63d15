package com.drarezo.im.api.utils;

import android.text.TextUtils;

import com.drarezo.im.api.manager.AndroidManager;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.model.IMElementFile;
import com.drarezo.imfile.utils.McFileMD5;
import com.google.gson.Gson;

import java.io.File;

/** Reads the file of a file, image, audio or video message, and finds it among the received files. */
public final class ImMessageFileHelper {

    private static final Gson GSON = new Gson();

    private ImMessageFileHelper() {
    }

    /** The message's file, or an empty one when its body holds none. */
    public static IMElementFile elementFile(IMMessage message) {
        IMElementFile file = null;
        try {
            file = GSON.fromJson(message.getBody(), IMElementFile.class);
        } catch (RuntimeException ignored) {
            // not a file message's body
        }
        return file == null ? new IMElementFile() : file;
    }

    /** Whether the key is an id of the V5 file service; the older file server's keys are paths ("/chat/.."). */
    public static boolean isV5Id(String fileKey) {
        return !fileKey.startsWith("/");
    }

    /** An audio message's length in seconds. */
    public static int getDuration(IMMessage message) {
        return elementFile(message).duration;
    }

    /** Where the file with the key (file key or transfer id) is kept once received. */
    public static String filePath(String key) {
        return new File(AndroidManager.get().recFileDir(), McFileMD5.getStrMd5(key)).getPath();
    }

    /** Whether the file with the key has been received. */
    public static boolean isOk(String key) {
        return new File(filePath(key)).length() > 0;
    }

    /** The file service's bucket of a message's bucketId; null (the service's own) when it has none. */
    public static String getBucket(String bucketId) {
        return TextUtils.isEmpty(bucketId) || "null".equals(bucketId) ? null : bucketId;
    }
}
