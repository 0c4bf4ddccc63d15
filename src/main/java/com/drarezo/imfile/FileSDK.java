package com.drarezo.imfile;

import com.drarezo.imfile.api.ImFileManagerV5;
import com.drarezo.imfile.api.logger.FileLog;

/**
 * The IM file transfer SDK: whose files it sends, and which file service it uses.
 */
public final class FileSDK {

    /** Send files through the V5 file service (set from MIMClient's useV5File; developers may switch). */
    public static volatile boolean v5Sender;

    private static volatile String username;
    private static volatile String v5Api;
    private static final ImFileManagerV5 MANAGER_V5 = new ImFileManagerV5();

    private FileSDK() {
    }

    public static void setUsername(String name) {
        FileLog.d("user %s", name);
        username = name;
    }

    public static String getUsername() {
        return username;
    }

    /** The V5 file service's HTTP address, ending in "/". */
    public static void setV5Api(String api) {
        v5Api = api;
    }

    public static String getV5Api() {
        return v5Api;
    }

    public static ImFileManagerV5 getImFileManagerV5() {
        return MANAGER_V5;
    }
}
