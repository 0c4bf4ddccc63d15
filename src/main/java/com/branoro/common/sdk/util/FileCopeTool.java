package com.branoro.common.sdk.util;

import android.content.Context;

import com.drarezo.log.MLog;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * File chores of the app store: modules' folders, the web runtime and files among the assets.
 */
public final class FileCopeTool {

    private FileCopeTool() {
    }

    /**
     * Puts the web runtime (the files under {@link URL#CORDOVA_PATH}) into the module's folder
     * beside its index.html; the module's own files win.
     */
    public static void copyFile(String identifier) throws IOException {
        copyMissing(new File(URL.CORDOVA_PATH), new File(URL.getModulePath(identifier)));
    }

    private static void copyMissing(File from, File to) throws IOException {
        File[] files = from.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                copyMissing(file, target);
            } else if (!target.exists()) {
                FileUtils.copyFile(file, target);
            }
        }
    }

    public static boolean isFileExist(String dir, String name) {
        return new File(dir, name).isFile();
    }

    /** Deletes the folder and everything in it. */
    public static void delFolder(String path) {
        FileUtils.deleteQuietly(new File(path));
    }

    /** Deletes everything in the folder; the folder stays. */
    public static void delAllFile(String path) {
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                FileUtils.deleteQuietly(file);
            }
        }
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    /** Copies an asset to the path; false when it cannot. */
    public static boolean copyAssetsFile(Context context, String assetName, String destPath) {
        try (InputStream in = context.getAssets().open(assetName)) {
            FileUtils.copyInputStreamToFile(in, new File(destPath));
            return true;
        } catch (IOException e) {
            MLog.e(e);
            return false;
        }
    }
}
