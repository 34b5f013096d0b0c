/*
 * Base for the classes that turn box JSON replies into beans, holding the Gson some subclasses
 * parse with and a set of readers that tolerate missing data. Each reader returns null or the
 * caller's default when the object is null, the tag is empty or, for all but the int reader, the
 * value is JSON null, instead of throwing. The string-input array reader also parses the text
 * first and treats malformed JSON the same way.
 */
package com.calvatix.framwork.box.converters;

import android.text.TextUtils;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseBoxConverter {

    /**
     * Left null by the no-arg constructor, so a subclass that calls gson must be built with the
     * Gson constructor.
     */
    protected Gson gson;

    public BaseBoxConverter() {
    }

    public BaseBoxConverter(Gson gson) {
        this.gson = gson;
    }

    protected JSONObject safeOptJSONObject(JSONObject object, String tag) {
        // isNull is true both for an absent key and for JSON null; optJSONObject then still yields
        // null if the value is not an object.
        if (object == null || TextUtils.isEmpty(tag) || object.isNull(tag)) {
            return null;
        }
        return object.optJSONObject(tag);
    }

    protected JSONArray safeOptJSONArray(String json, String tag) {
        if (TextUtils.isEmpty(json) || TextUtils.isEmpty(tag)) {
            return null;
        }
        JSONObject object = null;
        try {
            // Malformed text leaves object null after the catch, and the check below turns that
            // into a null result.
            object = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (object == null) {
            return null;
        }
        if (object.isNull(tag)) {
            return null;
        }
        return object.optJSONArray(tag);
    }

    protected JSONArray safeOptJSONArray(JSONObject object, String tag) {
        if (object == null || TextUtils.isEmpty(tag) || object.isNull(tag)) {
            return null;
        }
        return object.optJSONArray(tag);
    }

    protected String safeOptString(JSONObject object, String tag, String defaultValue) {
        if (object == null || TextUtils.isEmpty(tag) || object.isNull(tag)) {
            return defaultValue;
        }
        // The default is passed on again so a value that optString cannot turn into a string also
        // falls back to it.
        return object.optString(tag, defaultValue);
    }

    protected int safeOptInt(JSONObject object, String tag, int defaultValue) {
        // Unlike the other readers there is no isNull check here; a missing or non-numeric value
        // is left to optInt, which answers with defaultValue.
        if (object == null || TextUtils.isEmpty(tag)) {
            return defaultValue;
        }
        return object.optInt(tag, defaultValue);
    }
}
