package com.talvolor.photosticker.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 编码
 */
public class EncodeUtils {

    /**
     * The Base64 of the string's UTF-8 bytes, on one line.
     */
    public static byte[] base64Encode(String input) {
        return Base64.encode(input.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
