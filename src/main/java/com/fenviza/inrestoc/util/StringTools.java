package com.fenviza.inrestoc.util;

import android.text.TextUtils;
import android.util.Patterns;

public class StringTools {
    public static boolean isValidEmail(String str) {
        if (!TextUtils.isEmpty(str))
            return Patterns.EMAIL_ADDRESS.matcher (str).matches();
        else
            return false;
    }

    /**
     * Only input of exactly 10 characters can pass, so a leading "+" or a country code makes the
     * number invalid.
     */
    public static boolean isValidPhoneNo(String str) {
        if (!TextUtils.isEmpty(str)) {
            if (str.length() == 10) {
                return Patterns.PHONE.matcher(str).matches();
            } else
                return false;
        }
        else
            return false;
    }

    /**
     * Any non-empty text passes, including "0" and text that is not a number.
     */
    public static boolean isValidGuestCount(String str) {
        if (!TextUtils.isEmpty(str)) {
            return true;
        }
        else
            return false;
    }
}
