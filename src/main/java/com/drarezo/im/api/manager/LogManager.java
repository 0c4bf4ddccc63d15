package com.drarezo.im.api.manager;

import com.drarezo.im.api.MIMClient;

/** The IM log. */
public interface LogManager {

    static LogManager get() {
        return MIMClient.getManager(LogManager.class);
    }

    /** Logs a line, in a development version only (MIMClient.builder().isDevVersion). */
    void log(String line);
}
