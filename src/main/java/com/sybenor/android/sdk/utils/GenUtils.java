/*
 * Tells whether a string is null, empty or only whitespace once trimmed.
 */
package com.sybenor.android.sdk.utils;

public class GenUtils {

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
