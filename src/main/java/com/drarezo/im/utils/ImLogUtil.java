/*
 * Sends the SDK's log lines to LogManager's log; errors also go to MLog.
 */
package com.drarezo.im.utils;

import com.drarezo.im.api.manager.LogManager;
import com.drarezo.log.MLog;

/** The IM SDK's log calls. */
public final class ImLogUtil {

    private ImLogUtil() {
    }

    public static void d(String message, Object... args) {
        // With no args the message is not formatted, so a '%' in it is logged as it is.
        LogManager.get().log(args.length == 0 ? message : String.format(message, args));
    }

    public static void e(Throwable throwable) {
        MLog.e(throwable);
        LogManager.get().log(String.valueOf(throwable));
    }
}
