/*
 * Both methods map null to an empty string instead of throwing, so an empty result cannot tell
 * null, empty or bad input apart.
 */
package com.calvatix.framwork.analysis;

import java.nio.charset.StandardCharsets;

/**
 * Base64 文本编解码（UTF-8 文本与 Base64 文本互转），用于收集码密码、盒子信息等按 Base64 传输的字段。
 */
public class Base64Coder {

    private Base64Coder() {
    }

    public static String encodeString(String s) {
        if (s == null) {
            return "";
        }
        return android.util.Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
    }

    /**
     * 解码失败（不是 Base64 文本）时返回空串
     */
    public static String decodeString(String s) {
        if (s == null || s.isEmpty()) {
            return "";
        }
        try {
            // Bytes that are not valid UTF-8 do not fail here; the String constructor puts
            // replacement characters in their place.
            return new String(android.util.Base64.decode(s, android.util.Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
