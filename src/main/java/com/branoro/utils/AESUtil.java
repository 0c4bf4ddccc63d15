package com.branoro.utils;

import com.drarezo.util.AlgorithmUtils;

/**
 * AES for what the app hands to its partner apps: the app's own AES cipher.
 */
public final class AESUtil {

    private AESUtil() {
    }

    public static String encryptString(String plaintext) {
        return AlgorithmUtils.MdCipher.encryptString(plaintext);
    }
}
