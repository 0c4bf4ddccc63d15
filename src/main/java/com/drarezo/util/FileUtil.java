package com.drarezo.util;

import org.apache.commons.io.FileUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

public final class FileUtil {

    private FileUtil() {
    }

    public static boolean isExist(String path) {
        return path != null && new File(path).exists();
    }

    /** Deletes the file, or the folder with everything in it. */
    public static void deleteFile(String path) {
        deleteFile(path, true);
    }

    /** Deletes what is in the folder, and the folder itself when deleteSelf; or the file. */
    public static void deleteFile(String path, boolean deleteSelf) {
        File file = new File(path);
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                FileUtils.deleteQuietly(child);
            }
        }
        if (deleteSelf || file.isFile()) {
            file.delete();
        }
    }

    public static boolean moveFile(String from, String to) {
        return new File(from).renameTo(new File(to));
    }

    /** Bytes in the file, or in the folder and its subfolders. */
    public static long getAllSize(String path) {
        File file = new File(path);
        return file.exists() ? FileUtils.sizeOf(file) : 0L;
    }

    /** A size for people: "512 B", "1.5 KB", "2.0 MB", "1.2 GB". */
    public static String convertFileSize(long size) {
        String[] units = {"B", "KB", "MB", "GB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return unit == 0 ? size + " B" : String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
