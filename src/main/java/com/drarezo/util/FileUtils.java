package com.drarezo.util;

import com.drarezo.log.MLog;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Sets the file's permission bits, given in octal ("604").
     */
    public static boolean chmod(String mode, String path) {
        try {
            return Runtime.getRuntime().exec(new String[]{"chmod", mode, path}).waitFor() == 0;
        } catch (Exception e) {
            MLog.e(e);
            return false;
        }
    }
}
