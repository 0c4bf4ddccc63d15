/*
 * Checks, under Robolectric, that a file key is built from the set user name, the time, the MD5 of
 * the bare file name "x.png" and the last argument, and that thumbnail keys are marked once.
 */
package com.drarezo.imfile.impl;

import static org.junit.Assert.assertEquals;

import com.drarezo.imfile.FileSDK;
import com.drarezo.imfile.utils.McFileMD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileKeyHelperTest {

    @Test
    public void keysNameTheUserTimeAndFileAndThumbnailKeysAreMarkedOnce() {
        FileSDK.setUsername("a/b");
        assertEquals("/chat/a/a///b/42/" + McFileMD5.getStrMd5("x.png") + "/m5",
                FileKeyHelper.INSTANCE.getFileKey("/sdcard/x.png", 42L, "m5"));
        assertEquals("/chat/k#tn1", FileKeyHelper.INSTANCE.getThumFileKey("/chat/k"));
        // Marking does nothing the second time: a key that already ends in the marker comes back
        // unchanged.
        assertEquals("/chat/k#tn1", FileKeyHelper.INSTANCE.getThumFileKey("/chat/k#tn1"));
        assertEquals("k#1", FileKeyHelper.INSTANCE.getThumFileKey("k"));
    }
}
