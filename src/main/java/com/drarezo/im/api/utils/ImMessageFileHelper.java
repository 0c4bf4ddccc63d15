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

    /** An audio message's length in seconds. */
    public static int getDuration(IMMessage message) {
        return elementFile(message).duration;
    }
}
