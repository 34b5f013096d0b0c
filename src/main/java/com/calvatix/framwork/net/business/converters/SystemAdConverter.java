/*
 * Turns an advertisement response body into a BaseRsp holding a SystemAdRsp. convert takes code
 * and message from the top level and parses data and its list value again as JSON. It then maps
 * each object element to an AdsEntity via parserAdsEntityListItemJson. A body that does not parse
 * gives null, absent data leaves the response without data, and data without a usable list gives a
 * SystemAdRsp with no items added.
 */
package com.calvatix.framwork.net.business.converters;

import androidx.annotation.Nullable;

import com.calvatix.framwork.bean.common.AdsEntity;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.SystemAdRsp;
import com.calvatix.framwork.net.okhttp.converter.AbstractResponseConverter;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告接口返回
 */

public class SystemAdConverter extends AbstractResponseConverter<BaseRsp<SystemAdRsp>> {

    private static final String TAG = "SystemAdConverter";

    public SystemAdConverter(Gson gson) {
        super(gson);
    }

    /**
     * These are the per-element keys; adDesc is stored through setDesc, so the entity's name for
     * it differs from the JSON key.
     */
    private static final String LIST = "list";
    private static final String ADCODE = "adCode";
    private static final String ADDESC = "adDesc";
    private static final String ADID = "adId";
    private static final String IMG = "img";
    private static final String TITLE = "title";
    private static final String URL = "url";
    private static final String INDEXNO = "indexNo";

    /**
     * 解析广告列表项
     */
    @SuppressWarnings("all")
    private AdsEntity parserAdsEntityListItemJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        AdsEntity entity = new AdsEntity();
        entity.setAdCode(jsonObject.optString(ADCODE));
        // adId and indexNo are ints: absent or non-numeric values read as 0, and numbers are
        // truncated, so 3.9 becomes 3.
        entity.setAdId(jsonObject.optInt(ADID));
        entity.setDesc(jsonObject.optString(ADDESC));
        entity.setImg(jsonObject.optString(IMG));
        entity.setTitle(jsonObject.optString(TITLE));
        entity.setUrl(jsonObject.optString(URL));
        entity.setIndexNo(jsonObject.optInt(INDEXNO));

        return entity;
    }

    @Nullable
    @Override
    public BaseRsp<SystemAdRsp> convert(ResponseBody value) throws IOException {
        // Reading the body consumes it, so this converter must be its only reader.
        final JSONObject jsonObject = safeCreateJsonObject(value.string());
        if (jsonObject == null) {
            return null;
        }

        BaseRsp<SystemAdRsp> rsp = new BaseRsp<>();
        rsp.setCode(jsonObject.optInt("code", 0));
        rsp.setMessage(safeOptString(jsonObject, "message", ""));

        // A SystemAdRsp is attached only when data is present and non-null.
        if (jsonObject.has("data") && !jsonObject.isNull("data")) {
            final JSONObject dataJson = safeCreateJsonObject(safeOptString(jsonObject, "data", ""));

            SystemAdRsp systemAdRsp = new SystemAdRsp();
            JSONArray listNode = null;
            //列表节点
            try {
                // Items keep the order of the JSON array; indexNo is copied onto each entity but
                // not used for sorting here.
                listNode = dataJson == null ? null : safeCreateJsonArray(dataJson.optString(LIST));
            } catch (JSONException e) {
                JCLog.e(TAG, "convert() e = " + e.toString());
            }
            if (listNode == null) {
                rsp.setData(systemAdRsp);
                return rsp;
            }

            for (int i = 0, length = listNode.length(); i < length; i++) {
                JSONObject jsonItemObject = null;
                try {
                    // A failing element is logged and skipped, so the loop goes on with the next
                    // index instead of abandoning the list.
                    jsonItemObject = listNode.getJSONObject(i);
                } catch (JSONException e) {
                    JCLog.e(TAG, "convert() e = " + e.toString());
                }
                if (jsonItemObject == null) {
                    continue;
                }
                AdsEntity entity = parserAdsEntityListItemJson(jsonItemObject);
                if (entity != null) {
                    systemAdRsp.getList().add(entity);
                }
            }

            rsp.setData(systemAdRsp);

        }

        return rsp;
    }
}
