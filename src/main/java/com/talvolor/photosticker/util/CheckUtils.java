package com.talvolor.photosticker.util;

/**
 * 格式校验
 */
public class CheckUtils {

    /**
     * A mainland mobile number: 11 digits starting with 1 and 3-9, optionally behind the country
     * code 86, as in "8613812345678".
     */
    public static boolean checkPhoneNumber(String phone) {
        return phone.matches("(86)?1[3-9]\\d{9}");
    }
}
