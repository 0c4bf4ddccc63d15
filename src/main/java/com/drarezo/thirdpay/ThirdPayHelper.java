/*
 * Computes HMAC-SHA256 of raw bytes and returns the 32-byte MAC as 64 lower-case hex digits.
 */
package com.drarezo.thirdpay;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class ThirdPayHelper {

    private ThirdPayHelper() {
    }

    /** The HMAC-SHA256 of the data under the key, in lower-case hex. */
    static String HMACSHA256(byte[] data, byte[] key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data)) {
                // "%02x" keeps leading zeros, so 0x0A gives "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            // Checked errors become unchecked, so callers need no try.
            throw new IllegalStateException(e);
        }
    }
}
