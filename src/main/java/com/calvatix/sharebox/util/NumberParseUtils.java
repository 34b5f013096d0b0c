/*
 * Both parsers follow one pattern: null gives the default at once; otherwise the trimmed text is
 * parsed, and any NumberFormatException, including out-of-range values, gives the default.
 */
package com.calvatix.sharebox.util;

/**
 * Number parsing that never throws: text that is null or not a number gives the default.
 */
public class NumberParseUtils {

    private NumberParseUtils() {
    }

    public static int parseInt(String text, int defValue) {
        if (text == null) {
            return defValue;
        }
        try {
            // " 42 " gives 42, while "4.2" and "2147483648" throw and return defValue.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static long parseLong(String text, long defValue) {
        if (text == null) {
            return defValue;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /**
     * Same result as parseLong; the two names are interchangeable.
     */
    public static long parseLongOrDefault(String text, long defValue) {
        return parseLong(text, defValue);
    }
}
