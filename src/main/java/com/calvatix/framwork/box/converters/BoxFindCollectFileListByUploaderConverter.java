/*
 * Reads the data field of a response as text and lets Gson build a
 * BoxFindCollectFileListByUploaderRsp from it; null input gives null.
 */
package com.calvatix.framwork.box.converters;

import androidx.annotation.Nullable;

import com.calvatix.framwork.box.bean.response.BoxFindCollectFileListByUploaderRsp;
import com.google.gson.Gson;

import org.json.JSONObject;

public class BoxFindCollectFileListByUploaderConverter extends BaseBoxConverter {
    private static final String TAG = "BoxFindCollectFileListByUploaderConverter";

    public BoxFindCollectFileListByUploaderConverter(Gson gson) {
        super(gson);
    }

    @Nullable
    public BoxFindCollectFileListByUploaderRsp convert(JSONObject value) {
        if (value == null) return null;
        String dataJson = safeOptString(value, "data", "");
        // An absent data key falls back to an empty string, and Gson returns null for empty input,
        // so the result can be null even for a non-null response.
        return gson.fromJson(dataJson, BoxFindCollectFileListByUploaderRsp.class);
    }
}
