/*
 * Turns a body listing software versions into a BaseRsp holding a SystemVersionUpdateListRsp.
 * convert takes code and message from the top level, parses data and then its list value again,
 * and maps every object element to a VersionUpdateNewEntity through
 * parserVersionUpdateEntityListItemJson. A body that does not parse gives null. Absent data leaves
 * data unset, and data whose list cannot be read gives a container with no items added.
 */
package com.calvatix.framwork.net.business.converters;

import androidx.annotation.Nullable;

import com.calvatix.framwork.bean.VersionUpdateNewEntity;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.SystemVersionUpdateListRsp;
import com.calvatix.framwork.net.okhttp.converter.AbstractResponseConverter;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取软件升级列表接口返回
 */

public class SystemVersionUpdateListConverter extends AbstractResponseConverter<BaseRsp<SystemVersionUpdateListRsp>> {

    private static final String TAG = "SystemVersionUpdateListConverter";

    public SystemVersionUpdateListConverter(Gson gson) {
        super(gson);
    }

    /**
     * These are the per-element keys; unlike the single-version converter there is no id or
     * status, so any such values in list elements are not copied.
     */
    private static final String LIST = "list";
    private static final String CLIENTTYPE = "clientType";
    private static final String CONTENT = "content";
    private static final String CREATEAT = "createdAt";
    private static final String UPDATETIME = "updateTime";
    private static final String UPDATETYPE = "updateType";
    private static final String URL = "url";
    private static final String BUILDCODE = "buildCode";
    private static final String VERSIONNAME = "versionName";

    /**
     * 解析版本列表项
     */
    @SuppressWarnings("all")
    private VersionUpdateNewEntity parserVersionUpdateEntityListItemJson(JSONObject jsonObject) {
        // Callers in this class pass only non-null objects; the check makes a null input return
        // null instead of throwing.
        if (jsonObject == null) {
            return null;
        }

        VersionUpdateNewEntity entity = new VersionUpdateNewEntity();
        // Missing text fields become empty strings and missing numbers 0, so an element
        // {"buildCode":"7"} yields buildCode 7 with every other field at its default.
        entity.setClientType(jsonObject.optString(CLIENTTYPE));
        entity.setContent(jsonObject.optString(CONTENT));
        entity.setCreatedAt(jsonObject.optString(CREATEAT));
        entity.setUpdateTime(jsonObject.optString(UPDATETIME));
        entity.setUpdateType(jsonObject.optInt(UPDATETYPE));
        entity.setUrl(jsonObject.optString(URL));
        entity.setBuildCode(jsonObject.optInt(BUILDCODE));
        entity.setVersionName(jsonObject.optString(VERSIONNAME));

        return entity;
    }

    @Nullable
    @Override
    public BaseRsp<SystemVersionUpdateListRsp> convert(ResponseBody value) throws IOException {
        // The body is read fully here; a null parse result returns null rather than an error
        // response.
        final JSONObject jsonObject = safeCreateJsonObject(value.string());
        if (jsonObject == null) {
            return null;
        }

        BaseRsp<SystemVersionUpdateListRsp> rsp = new BaseRsp<>();
        // code defaults to 0 when absent, and the message to an empty string.
        rsp.setCode(jsonObject.optInt("code", 0));
        rsp.setMessage(safeOptString(jsonObject, "message", ""));

        if (jsonObject.has("data") && !jsonObject.isNull("data")) {
            // data is read through safeOptString and parsed again before the list is read.
            final JSONObject dataJson = safeCreateJsonObject(safeOptString(jsonObject, "data", ""));
            SystemVersionUpdateListRsp systemVersionUpdateListRsp = new SystemVersionUpdateListRsp();
            JSONArray listNode = null;
            //列表节点
            try {
                // A dataJson that failed to parse skips the array step and ends in the early
                // return below.
                listNode = dataJson == null ? null : safeCreateJsonArray(dataJson.optString(LIST));
            } catch (JSONException e) {
                JCLog.e(TAG, "convert() e = " + e.toString());
            }
            // This returns a container with no items, so callers get a data object even when the
            // list is missing or malformed.
            if (listNode == null) {
                rsp.setData(systemVersionUpdateListRsp);
                return rsp;
            }

            for (int i = 0, length = listNode.length(); i < length; i++) {
                JSONObject jsonItemObject = null;
                try {
                    // Non-object entries throw, are logged and skipped; a list of three elements
                    // with one string yields two entities in their original order.
                    jsonItemObject = listNode.getJSONObject(i);
                } catch (JSONException e) {
                    JCLog.e(TAG, "convert() e = " + e.toString());
                }
                if (jsonItemObject == null) {
                    continue;
                }
                VersionUpdateNewEntity entity = parserVersionUpdateEntityListItemJson(jsonItemObject);
                if (entity != null) {
                    systemVersionUpdateListRsp.getList().add(entity);
                }
            }

            // Items were added to the container in place, so it is attached only after the loop
            // finishes.
            rsp.setData(systemVersionUpdateListRsp);

        }

        return rsp;
    }
}
