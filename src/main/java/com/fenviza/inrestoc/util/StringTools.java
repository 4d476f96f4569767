/*
 * Form input checks; each one returns false for null or empty input.
 */
package com.fenviza.inrestoc.util;

import android.text.TextUtils;
import android.util.Patterns;

public class StringTools {
    public static boolean isValidEmail(String email) {
        if (!TextUtils.isEmpty(email))
            return Patterns.EMAIL_ADDRESS.matcher (email).matches();
        else
            return false;
    }

    public static boolean isValidPhoneNo(String phoneNo) {
        if (!TextUtils.isEmpty(phoneNo)) {
            // Needs exactly 10 characters that match Android's PHONE pattern. For example,
            // "9876543210" passes, but "+919876543210" fails on length.
            if (phoneNo.length() == 10) {
                return Patterns.PHONE.matcher(phoneNo).matches();
            } else
                return false;
        }
        else
            return false;
    }

    public static boolean isValidGuestCount(String guestCount) {
        if (!TextUtils.isEmpty(guestCount)) {
            // Only checks that something was entered, so "0" or "abc" counts as valid.
            return true;
        }
        else
            return false;
    }
}
