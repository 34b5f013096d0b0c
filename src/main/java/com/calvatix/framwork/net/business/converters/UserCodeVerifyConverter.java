/*
 * Turns a code-verification reply into a BaseRsp holding a UserCodeVerifyRsp, with a token and two
 * flags read from the data object. An unreadable body gives null, and a missing or unparsable data
 * object gives a response with only code and message.
 */
package com.calvatix.framwork.net.business.converters;

import androidx.annotation.Nullable;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.UserCodeVerifyRsp;
import com.calvatix.framwork.net.okhttp.converter.AbstractResponseConverter;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONObject;

public class UserCodeVerifyConverter extends AbstractResponseConverter<BaseRsp<UserCodeVerifyRsp>> {
    private static final String TAG = "UserCodeVerifyConverter";

    private static final String TOKEN = "token";

    /**
     * create an ResponseConverter with {@link com.google.gson.Gson} object..
     *
     * @param gson
     */
    public UserCodeVerifyConverter(Gson gson) {
        super(gson);
    }

    @Override
    @Nullable
    public BaseRsp<UserCodeVerifyRsp> convert(ResponseBody value) throws IOException {
        JSONObject result = safeCreateJsonObject(value.string());
        if(result == null)
            return null;

        BaseRsp<UserCodeVerifyRsp> rsp = new BaseRsp<>();
        rsp.setCode(result.optInt("code", 0));
        rsp.setMessage(safeOptString(result, "message", ""));
        if(result.has("data") && !result.isNull("data")){
            JSONObject data = safeCreateJsonObject(safeOptString(result, "data", ""));
            if(data == null)
                return rsp;
            UserCodeVerifyRsp mRspData = new UserCodeVerifyRsp();

            mRspData.setToken(data.optString(TOKEN));
            // Each flag is true only when its value is exactly 1. A missing key defaults to 0, and
            // a value such as 2 also gives false.
            mRspData.setNewUser(data.optInt("isNewUser", 0) == 1);
            mRspData.setHasPd(data.optInt("hasPd", 0) == 1);

            rsp.setData(mRspData);
        }
        // This log runs for every parsed body, with or without data.
        JCLog.i(TAG, "result == " + rsp);
        return rsp;
    }
}
