/*
 * Moves folders into and out of zip archives with Java's zip streams. unZipFile recreates each
 * entry under a destination folder. zipFile writes every file beneath a folder as an entry named
 * by its path relative to that folder.
 */
package com.branoro.common.sdk.util;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {

    private ZipUtils() {
    }

    /** Unpacks the zip into the folder. */
    public static void unZipFile(String zipPath, String destDir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File target = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    // Directory entries only create folders, and files make their own parents
                    // through openOutputStream.
                    target.mkdirs();
                } else {
                    try (OutputStream out = FileUtils.openOutputStream(target)) {
                        // Copies only the current entry, because the zip stream ends at that
                        // entry's end until getNextEntry moves on.
                        IOUtils.copy(in, out);
                    }
                }
            }
        }
    }

    /** Packs the folder's files, with their paths inside it, into the zip. */
    public static void zipFile(File dir, File zipFile) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (File file : FileUtils.listFiles(dir, null, true)) {
                // Entry names are relative: for folder /a and file /a/b/c.txt, the entry is
                // b/c.txt.
                out.putNextEntry(new ZipEntry(dir.toURI().relativize(file.toURI()).getPath()));
                try (InputStream in = new FileInputStream(file)) {
                    IOUtils.copy(in, out);
                }
                out.closeEntry();
            }
        }
    }
}
