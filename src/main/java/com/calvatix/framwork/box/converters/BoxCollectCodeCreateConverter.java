/*
 * Reads the data field of a create-collect-code reply as text and has Gson map it onto
 * CollectCodeEntity, returning null for a null reply.
 */
package com.calvatix.framwork.box.converters;

import androidx.annotation.Nullable;

import com.calvatix.framwork.bean.CollectCodeEntity;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * @desc: 将创建收集码返回的 data 字段解析为 CollectCodeEntity
 */
public class BoxCollectCodeCreateConverter extends BaseBoxConverter {
    private final static String TAG = "BoxCollectCodeCreateConverter";

    public BoxCollectCodeCreateConverter(Gson gson) {
        super(gson);
    }

    @Nullable
    public CollectCodeEntity convert(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        // An object under data comes back as its JSON text for Gson; an absent key passes the
        // empty default instead.
        String dataJsonStr = safeOptString(jsonObject, "data", "");
        return gson.fromJson(dataJsonStr, CollectCodeEntity.class);
    }

}
