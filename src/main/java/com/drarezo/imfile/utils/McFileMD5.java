/*
 * Computes the MD5 of a file's bytes, read in 8 KB chunks, or of a string's UTF-8 bytes, and
 * writes the 16-byte digest as 32 lower-case hex characters.
 */
package com.drarezo.imfile.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5s of files and strings, in lower-case hex. */
public final class McFileMD5 {

    private McFileMD5() {
    }

    /** The file's MD5; null if it cannot be read. */
    public static String getFileMD5(String path) {
        MessageDigest digest = digest();
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(path)) {
            int read;
            // read returns 0 only for an empty buffer, so the loop ends at end of stream, where
            // read gives -1.
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
        } catch (IOException e) {
            return null;
        }
        return hex(digest.digest());
    }

    public static String getStrMd5(String text) {
        return hex(digest().digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static MessageDigest digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is rethrown unchecked and callers need
            // no checked exception.
            throw new IllegalStateException(e);
        }
    }

    public static String hex(byte[] bytes) {
        // Two hex characters per byte, so the builder never has to grow.
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // %02x pads to two digits and treats the byte as unsigned: -1 gives "ff", 10 gives
            // "0a".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
