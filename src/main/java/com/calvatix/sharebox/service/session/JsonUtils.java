package com.calvatix.sharebox.service.session;

import com.calvatix.framwork.log.JCLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject helpers that swallow JSONException, so message building stays a chain of plain calls.
 */
public class JsonUtils {
    private static final String TAG = "JsonUtils";

    public static void put(JSONObject jo, String key, Object value) {
        if (jo == null) {
            return;
        }
        try {
            jo.put(key, value);
        } catch (JSONException e) {
            JCLog.w(TAG, "put " + key + " failed: " + e);
        }
    }

    /**
     * Returns null when the text is not a JSON object.
     */
    public static JSONObject parseFromString(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            JCLog.w(TAG, "parseFromString failed: " + e);
            return null;
        }
    }
}
