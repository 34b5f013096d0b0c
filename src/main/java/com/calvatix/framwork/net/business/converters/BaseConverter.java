/*
 * Converts a response body into a BaseRsp carrying only code and message, for calls whose data is
 * not read; any data in the body is ignored.
 */
package com.calvatix.framwork.net.business.converters;

import androidx.annotation.Nullable;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.okhttp.converter.AbstractResponseConverter;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONObject;

public class BaseConverter extends AbstractResponseConverter<BaseRsp> {


    private static final String TAG = "BaseConverter";

    public BaseConverter(Gson gson) {
        super(gson);
    }

    @Nullable
    @Override
    public BaseRsp convert(ResponseBody value) throws IOException {
        final JSONObject jsonObject = safeCreateJsonObject(value.string());
        if (jsonObject == null) {
            // A body that does not parse gives null, and this log line records that outcome.
            JCLog.i(TAG, "result == " + null);
            return null;
        }
        BaseRsp rsp = new BaseRsp<>();
        // A missing code gives 0, and a missing message gives an empty string.
        rsp.setCode(jsonObject.optInt("code", 0));
        rsp.setMessage(safeOptString(jsonObject, "message", ""));
        JCLog.i(TAG, "result == " + rsp);
        return rsp;
    }
}
