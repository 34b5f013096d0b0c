/*
 * Closes any AutoCloseable, doing nothing for null and swallowing every exception that close
 * throws.
 */
package com.calvatix.framwork.utils;

/**
 * 关闭流、游标、套接字等，忽略关闭时的异常
 */
public class CloseUtils {

    private CloseUtils() {
    }

    public static void closeQuietly(AutoCloseable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
            // nothing to do
        }
    }
}
