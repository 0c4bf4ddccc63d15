package com.drarezo.util;

import com.drarezo.log.MLog;

import java.util.Locale;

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

    /** The size as people read it: "512B", "1.50KB", "2.00MB", "1.00GB". */
    public static String byte2FitMemorySize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.ROOT, "%.2f%s", value, units[unit]);
    }

    /** The name's extension, without the dot; "" when it has none. */
    public static String getFileExtension(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 || dot < name.lastIndexOf('/') ? "" : name.substring(dot + 1);
    }
}
