package com.drarezo.im.api.utils;

import android.text.TextUtils;

import com.drarezo.im.api.manager.AndroidManager;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.model.IMElementFile;
import com.drarezo.imfile.utils.McFileMD5;
import com.google.gson.Gson;

import java.io.File;

/** Reads the file of a file, image, audio or video message. */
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

    /** An audio message's length in seconds. */
    public static int getDuration(IMMessage message) {
        return elementFile(message).duration;
    }

    /** The bucket a file of the bucket id is kept in on the file service ("" is the default one). */
    public static String getBucket(String bucketId) {
        return bucketId == null ? "" : bucketId;
    }

    /** Where the file of the transfer id or file key is kept on this device. */
    public static String filePath(String key) {
        return AndroidManager.get().recFileDir() + File.separator + McFileMD5.getStrMd5(key);
    }

    /** Whether the file of the transfer id or file key is on this device. */
    public static boolean isOk(String key) {
        return !TextUtils.isEmpty(key) && new File(filePath(key)).isFile();
    }

    /** Whether the key is a V5 file key (a path on the file service) rather than a transfer id. */
    public static boolean isV5Id(String key) {
        return key != null && key.startsWith("/");
    }
}
