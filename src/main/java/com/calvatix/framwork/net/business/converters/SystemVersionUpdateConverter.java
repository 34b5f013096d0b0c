/*
 * Turns a version-update response body into a BaseRsp holding a SystemVersionUpdateRsp that wraps
 * one VersionUpdateEntity. Unlike the list converters, data here is a single object. Its fields,
 * including id and status, are copied straight onto the entity, with each stage logged. A body
 * that does not parse gives null, and data that is absent or does not parse again as an object
 * leaves the response with only code and message.
 */
package com.calvatix.framwork.net.business.converters;

import androidx.annotation.Nullable;

import com.calvatix.framwork.bean.VersionUpdateEntity;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.SystemVersionUpdateRsp;
import com.calvatix.framwork.net.okhttp.converter.AbstractResponseConverter;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 系统版本更新接口返回
 */

public class SystemVersionUpdateConverter extends AbstractResponseConverter<BaseRsp<SystemVersionUpdateRsp>> {

    private static final String TAG = "SystemVersionUpdateConverter";

    public SystemVersionUpdateConverter(Gson gson) {
        super(gson);
    }

    private static final String CLIENTTYPE = "clientType";
    private static final String CONTENT = "content";
    private static final String CREATEAT = "createdAt";
    private static final String UPDATETIME = "updateTime";
    private static final String UPDATETYPE = "updateType";
    private static final String URL = "url";
    private static final String BUILDCODE = "buildCode";
    private static final String VERSIONNAME = "versionName";
    private static final String ID = "id";
    private static final String STATUS = "status";

    @Nullable
    @Override
    public BaseRsp<SystemVersionUpdateRsp> convert(ResponseBody value) throws IOException {
        // This logs the ResponseBody object itself, not its text, since the body is read only on
        // the next line.
        JCLog.i(TAG, "value == " + value);
        final JSONObject jsonObject = safeCreateJsonObject(value.string());
        if (jsonObject == null) {
            return null;
        }

        BaseRsp<SystemVersionUpdateRsp> rsp = new BaseRsp<>();
        rsp.setCode(jsonObject.optInt("code", 0));
        rsp.setMessage(safeOptString(jsonObject, "message", ""));

        if (jsonObject.has("data") && !jsonObject.isNull("data")) {
            // data is read through safeOptString and parsed again into an object.
            final JSONObject dataJson = safeCreateJsonObject(safeOptString(jsonObject, "data", ""));
            JCLog.i(TAG, "dataJson == " + dataJson);
            // An unusable data value returns the response with no data object at all, whereas the
            // list converters attach an empty container in that case.
            if (dataJson == null) {
                return rsp;
            }
            SystemVersionUpdateRsp systemVersionUpdateRsp = new SystemVersionUpdateRsp();
            VersionUpdateEntity versionUpdateEntity = new VersionUpdateEntity();

            // Text fields default to an empty string when absent; createdAt and updateTime stay as
            // strings with no date parsing.
            versionUpdateEntity.setClientType(dataJson.optString(CLIENTTYPE));
            versionUpdateEntity.setContent(dataJson.optString(CONTENT));
            versionUpdateEntity.setCreatedAt(dataJson.optString(CREATEAT));
            versionUpdateEntity.setUpdateTime(dataJson.optString(UPDATETIME));
            // updateType, buildCode, id and status go through optInt, so a numeric string like
            // "105" becomes 105 and a missing key becomes 0.
            versionUpdateEntity.setUpdateType(dataJson.optInt(UPDATETYPE));
            versionUpdateEntity.setUrl(dataJson.optString(URL));
            versionUpdateEntity.setBuildCode(dataJson.optInt(BUILDCODE));
            versionUpdateEntity.setVersionName(dataJson.optString(VERSIONNAME));
            versionUpdateEntity.setId(dataJson.optInt(ID));
            versionUpdateEntity.setStatus(dataJson.optInt(STATUS));
            // These logs call toString on the entity and its wrappers, so their content depends on
            // those classes.
            JCLog.i(TAG, "versionUpdateEntity == " + versionUpdateEntity.toString());
            systemVersionUpdateRsp.setVersionUpdateEntity(versionUpdateEntity);

            JCLog.i(TAG, "systemVersionUpdateRsp == " + systemVersionUpdateRsp.toString());
            rsp.setData(systemVersionUpdateRsp);

            JCLog.i(TAG, "result == " + rsp);
        }

        return rsp;
    }
}
