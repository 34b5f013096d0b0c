/*
 * Reads an int from a string map, returning the fallback for a null map, a missing key or trimmed
 * text that doesn't parse; " 42 " gives 42, "4.2" the fallback.
 */
package com.calvatix.framwork.utils;

import java.util.Map;

public class MapUtils {

    private MapUtils() {
    }

    /**
     * 取 map 里的整数值，没有或不是整数时返回 fallback
     */
    public static int optInt(Map<String, String> map, String key, int fallback) {
        if (map == null) {
            return fallback;
        }
        String value = map.get(key);
        if (value == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
