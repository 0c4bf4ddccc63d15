package com.drarezo.im.api.utils;

import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.model.IMElementFile;
import com.google.gson.Gson;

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

    /** Whether the key is an id of the V5 file service; the older file server's keys are paths ("/chat/.."). */
    public static boolean isV5Id(String fileKey) {
        return !fileKey.startsWith("/");
    }

    /** An audio message's length in seconds. */
    public static int getDuration(IMMessage message) {
        return elementFile(message).duration;
    }
}
