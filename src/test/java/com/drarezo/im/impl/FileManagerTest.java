/*
 * Initialises MIMClient with only an app key before each test. It then checks that FileManager.md5
 * returns the 32 lowercase hex digits of a file's MD5 digest, and that clearFileCache deletes a
 * file placed in the received-files directory reported by AndroidManager.
 */
package com.drarezo.im.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.AndroidManager;
import com.drarezo.im.api.manager.FileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    @Before
    public void init() {
        MIMClient.builder(RuntimeEnvironment.getApplication()).appkey("egxt").init();
    }

    @Test
    public void md5IsTheFilesDigest() throws Exception {
        File file = File.createTempFile("apk", ".apk");
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        // The expected value is the MD5 of the three UTF-8 bytes written above.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileManager.get().md5(file.getPath()));
    }

    @Test
    public void clearFileCacheDeletesTheReceivedFiles() throws Exception {
        // The file is written into the same directory that the cache clearing empties.
        File received = new File(AndroidManager.get().recFileDir(), "a.txt");
        Files.write(received.toPath(), "a".getBytes(StandardCharsets.UTF_8));
        FileManager.get().clearFileCache();
        assertFalse(received.exists());
    }
}
