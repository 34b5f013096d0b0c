/*
 * Decodes a token string: the string is read as URL-safe Base64 without padding or line wraps, the
 * bytes as UTF-8 JSON, and boxCode, boxSn, type and env are taken from that object. Any exception
 * during decoding or parsing, a null string included, makes decode return null instead of
 * throwing, and missing keys become an empty string or 0.
 */
package com.calvatix.sharebox.service;

import android.util.Base64;

import com.calvatix.framwork.log.JCLog;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

// token 里记录了 boxCode; tokenType, 都是base64的JSON字符串
public class Token {


    public static final int TYPE_BAD = -1;
    public static final int TYPE_INVITATION = 0;
    public static final int TYPE_FILESHARE = 1;
    public static final int TYPE_BINDING = 2;

    public final String boxCode;

    public final String boxSn;

    public final int type;
    public final String fullToken;

    public final  int env;

    private  Token(String boxCode, String boxSn, int type, String fullToken, int env){
        this.boxCode = boxCode;
        this.type = type;
        this.fullToken = fullToken;
        this.env = env;
        this.boxSn = boxSn;
    }

    private static final String JSON_KEY_BOX_CODE = "boxCode";
    private static final String JSON_KEY_TYPE = "type";

    private static final String JSON_KEY_BOX_SN = "boxSn";

    private static final String JSON_KEY_ENV = "env";
    private static final int b64Flag = Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE;

    public static Token decode(String fullToken){
        JCLog.i("Token", "decode:fullToken="+fullToken);

        try {
            String base64Token = fullToken;
            byte[] decodedToken = Base64.decode(base64Token, b64Flag);
            String tokenText = new String(decodedToken, StandardCharsets.UTF_8);

            JCLog.i("Token", "decode:decoded="+tokenText);

            JSONObject tokenJson = new JSONObject(tokenText);
            String boxCode = tokenJson.optString(JSON_KEY_BOX_CODE);
            // A missing type reads as 0, which equals TYPE_INVITATION and not TYPE_BAD.
            int type = tokenJson.optInt(JSON_KEY_TYPE);
            int env = tokenJson.optInt(JSON_KEY_ENV);
            String boxSn = tokenJson.optString(JSON_KEY_BOX_SN);
            return new Token(boxCode, boxSn, type, fullToken, env);
        } catch (Exception e) {
            return null;
        }
    }
}
