package com.branoro.commonui.util;

import com.drarezo.imfile.utils.McFileMD5;

/**
 * MD5s of strings, in lower-case hex (the IM's file MD5 helper does the work).
 */
public final class MD5Util {

    private MD5Util() {
    }

    public static String getMd5(String text) {
        return McFileMD5.getStrMd5(text);
    }
}
