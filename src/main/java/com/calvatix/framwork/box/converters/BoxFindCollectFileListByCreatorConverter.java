/*
 * Parses the data string of a response with Gson into a BoxFindCollectFileListByCreatorRsp,
 * returning null for null input.
 */
package com.calvatix.framwork.box.converters;

import androidx.annotation.Nullable;

import com.calvatix.framwork.box.bean.response.BoxFindCollectFileListByCreatorRsp;
import com.google.gson.Gson;

import org.json.JSONObject;

public class BoxFindCollectFileListByCreatorConverter extends BaseBoxConverter {
    private static final String TAG = "BoxFindCollectFileListByCreatorConverter";

    public BoxFindCollectFileListByCreatorConverter(Gson gson) {
        super(gson);
    }

    @Nullable
    public BoxFindCollectFileListByCreatorRsp convert(JSONObject value) {
        if (value == null) return null;
        String dataJson = safeOptString(value, "data", "");
        // When data is missing, the fallback is an empty string, which Gson parses to null, so
        // callers must handle null here too.
        return gson.fromJson(dataJson, BoxFindCollectFileListByCreatorRsp.class);
    }
}
