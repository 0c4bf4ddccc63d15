package com.drarezo.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The ciphers the app shares with its servers. Cipher texts are Base64 (no line breaks).
 */
public final class AlgorithmUtils {

    private AlgorithmUtils() {
    }

    private static String crypt(String transformation, byte[] key, int mode, String text) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(mode, new SecretKeySpec(key, transformation.substring(0, transformation.indexOf('/'))));
            if (mode == Cipher.ENCRYPT_MODE) {
                return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            }
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * DES (ECB, PKCS5 padding) keyed with the first 8 bytes of a text key, e.g. the app key for
     * login passwords.
     */
    public static final class DES {
        private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

        public static String encryptString(String key, String plaintext) {
            return crypt(TRANSFORMATION, Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8), Cipher.ENCRYPT_MODE, plaintext);
        }
    }

    /**
     * AES (ECB, PKCS5 padding) under the app's own key, the MD5 of "MdCipher": how the stored
     * password is kept and handed to the other company apps.
     */
    public static final class MdCipher {
        private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

        private static byte[] key() throws GeneralSecurityException {
            return MessageDigest.getInstance("MD5").digest("MdCipher".getBytes(StandardCharsets.UTF_8));
        }

        public static String encryptString(String plaintext) {
            try {
                return crypt(TRANSFORMATION, key(), Cipher.ENCRYPT_MODE, plaintext);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        public static String decryptString(String ciphertext) {
            try {
                return crypt(TRANSFORMATION, key(), Cipher.DECRYPT_MODE, ciphertext);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
