package com.drarezo.imfile;

import com.drarezo.imfile.api.logger.FileLog;

/**
 * The IM file transfer SDK: whose files it sends, and which file service it uses.
 */
public final class FileSDK {

    /** Send files through the V5 file service (set from MIMClient's useV5File; developers may switch). */
    public static volatile boolean v5Sender;

    private static volatile String username;

    private FileSDK() {
    }

    public static void setUsername(String name) {
        FileLog.d("user %s", name);
        username = name;
    }

    public static String getUsername() {
        return username;
    }
}
