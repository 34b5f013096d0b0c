/*
 * Reads an int or long from a string map. It returns the default when the key is absent or maps to
 * null, and otherwise passes the text and the same default to NumberParseUtils.
 */
package com.calvatix.sharebox.util;

import java.util.Map;

public class MapValues {
    public static int getIntOrDefault(Map<String, String> data, String key, int defValue) {
        String valueStr = data.get(key);
        if (valueStr == null) {
            return defValue;
        } else {
            return NumberParseUtils.parseInt(valueStr, defValue);
        }
    }

    public static long getLongOrDefault(Map<String, String> data, String key, long defValue) {
        String valueStr = data.get(key);
        if (valueStr == null) {
            return defValue;
        } else {
            return NumberParseUtils.parseLong(valueStr, defValue);
        }
    }
}
