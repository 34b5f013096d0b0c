/*
 * Reads the claims of a JWT: decoder takes the second dot-separated segment, decodes it as
 * URL-safe Base64 without padding and parses the bytes as UTF-8 JSON. The PAYLOAD_KEY_* constants
 * name fields expected in that JSON.
 */
package com.calvatix.framwork.net;

import android.text.TextUtils;
import android.util.Base64;

import com.calvatix.framwork.log.JCLog;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JWT 的解析类
 */
@SuppressWarnings("all")
public class JCToken {
    private static final String TAG = "JCToken";
    public static final String PAYLOAD_KEY_CLIENT = "client";
    public static final String PAYLOAD_KEY_EXPIRETIME = "expireTime";
    public static final String PAYLOAD_KEY_USER_ID = "userId";
    public static final String PAYLOAD_KEY_MOBILE = "phone";

    /**
     * 将JWT的payload解码为JSON
     */
    public static JSONObject decoder(String jwtToken) {
        // A string without a dot cannot hold a payload segment, so it gets a null result.
        if (TextUtils.isEmpty(jwtToken) || !jwtToken.contains(".")) {
            JCLog.e(TAG, "decoder failed, is invalit jwt token : " + jwtToken);
            return null;
        }
        // The -1 limit keeps trailing empty segments, so "a." splits into two parts, and its empty
        // payload is caught by the check after decoding.
        String[] arr = jwtToken.split("\\.", -1);
        if (arr.length < 2) {
            JCLog.e(TAG, "decoder failed, splite result is null.");
        }

        //解码
        byte[] content = Base64.decode(arr[1], Base64.NO_PADDING | Base64.URL_SAFE |
                Base64.NO_WRAP);
        // An empty decode result, as from an empty payload segment, gives null rather than an
        // empty object.
        if (content == null || content.length < 1) {
            JCLog.e(TAG, "decoder failed, b64Decode result is null.");
            return null;
        }
        try {
            // Malformed JSON and JSON that is not an object both throw JSONException here and end
            // as null.
            return new JSONObject(new String(content, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            JCLog.e(TAG, "decoder failed, " + e.toString());
            return null;
        }
    }
}
