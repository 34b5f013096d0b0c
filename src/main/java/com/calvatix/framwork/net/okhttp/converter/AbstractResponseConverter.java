package com.calvatix.framwork.net.okhttp.converter;

import android.text.TextUtils;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Converter;

/**
 * 接口返回 converter 的基类：子类用 org.json 读 {code, message, data}。
 *
 * @param <T> 解析结果
 */
public abstract class AbstractResponseConverter<T> implements Converter<ResponseBody, T> {

    protected final Gson gson;

    /**
     * create an ResponseConverter with {@link Gson} object..
     */
    public AbstractResponseConverter(Gson gson) {
        this.gson = gson;
    }

    /**
     * 文本转成 JSONObject，空文本或不是对象时返回 null
     */
    protected JSONObject safeCreateJsonObject(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 文本转成 JSONArray，空文本返回 null，不是数组时抛出 JSONException
     */
    protected JSONArray safeCreateJsonArray(String json) throws JSONException {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new JSONArray(json);
    }

    /**
     * 取字符串值，没有这个键或值为 null 时返回 fallback
     */
    protected String safeOptString(JSONObject jsonObject, String key, String fallback) {
        if (jsonObject == null || !jsonObject.has(key) || jsonObject.isNull(key)) {
            return fallback;
        }
        return jsonObject.optString(key, fallback);
    }
}
