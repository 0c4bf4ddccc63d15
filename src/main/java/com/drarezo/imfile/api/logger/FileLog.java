package com.drarezo.imfile.api.logger;

import com.drarezo.im.utils.ImLogUtil;

/** The file SDK's log calls, into the IM log. */
public final class FileLog {

    private FileLog() {
    }

    public static void d(String message, Object... args) {
        ImLogUtil.d("[file] " + message, args);
    }
}
