/*
 * Delegates to android.util.Base64 with NO_WRAP; null input is encoded as zero bytes.
 */
package com.calvatix.framwork.analysis;

/**
 * Base64 编码，结果不换行（上报接口的 params 用）。
 */
public class Base64 {

    private Base64() {
    }

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data == null ? new byte[0] : data, android.util.Base64.NO_WRAP);
    }
}
