/*
 * Reads the reply's data field as text and lets Gson map it onto BoxBucketBean, returning null for
 * a null reply.
 */
package com.calvatix.framwork.box.converters;

import androidx.annotation.Nullable;

import com.calvatix.sharebox.entity.boxbucket.BoxBucketBean;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 将盒子返回的 data 字段解析为 BoxBucketBean
 */
public class BoxBucketConvert extends BaseBoxConverter {
    private final static String TAG = "BoxBucketConvert";

    public BoxBucketConvert(Gson gson) {
        super(gson);
    }

    @Nullable
    public BoxBucketBean convert(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        // optString on an object value yields its JSON text, which is what Gson parses; an absent
        // data key gives Gson the empty default instead.
        String dataJsonStr = safeOptString(jsonObject, "data", "");
        return gson.fromJson(dataJsonStr, BoxBucketBean.class);
    }

}
