/*
 * MD5 digest of a string's UTF-8 bytes, returned as 32 upper-case hex characters.
 */
package com.talvolor.photosticker.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密
 */
public class EncryptUtils {

    /**
     * The MD5 of the string's UTF-8 bytes as upper-case hex.
     */
    public static String encryptMD5ToString(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02X on a Byte prints its unsigned value with two digits: -1 gives FF and 10
                // gives 0A.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch means a broken runtime, not bad
            // input.
            throw new IllegalStateException(e);
        }
    }
}
