/*
 * Builds an InviteCodeEntity by running Gson over the response's data string.
 */
package com.calvatix.framwork.box.converters;

import androidx.annotation.Nullable;

import com.calvatix.framwork.bean.InviteCodeEntity;
import com.google.gson.Gson;

import org.json.JSONObject;

public class BoxInviteCodeCreateConverter extends BaseBoxConverter {
    private static final String TAG = "BoxInviteCodeCreateConverter";

    public BoxInviteCodeCreateConverter(Gson gson) {
        super(gson);
    }

    @Nullable
    public InviteCodeEntity convert(JSONObject value) {
        if (value == null) return null;
        String dataJson = safeOptString(value, "data", "");
        // Null comes back both for a null response and for a missing data key, because the empty
        // fallback makes Gson return null.
        return gson.fromJson(dataJson, InviteCodeEntity.class);
    }
}
