/*
 * Builds random strings of a requested length, either from digits only or from digits and ASCII
 * letters.
 */
package com.calvatix.sharebox.service.session;

import java.util.concurrent.ThreadLocalRandom;

public class Utils {

    public static String randNumStr(int length) {
        return randStr("0123456789", length);
    }

    public static String randStr(int length) {
        return randStr("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ", length);
    }

    /**
     * Each character is drawn on its own and uniformly from the pool with ThreadLocalRandom, and a
     * length of zero or less gives an empty string; for example, randNumStr(3) might give "507".
     */
    private static String randStr(final String poolString, int length) {
        int poolCount = poolString.length();

        StringBuilder sb = new StringBuilder();
        for (int i=0; i < length; i++) {
            int index = ThreadLocalRandom.current().nextInt(poolCount);
            sb.append(poolString.charAt(index));
        }

        return sb.toString();
    }
}
