/*
 * Parses a trimmed string as a long, returning the fallback for null or unparsable text, including
 * values beyond the long range.
 */
package com.calvatix.framwork.utils;

public class NumberUtils {

    private NumberUtils() {
    }

    /**
     * 文本转 long，空或不是数字时返回 fallback
     */
    public static long parseLongSafe(String value, long fallback) {
        if (value == null) {
            return fallback;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
