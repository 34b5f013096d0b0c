/*
 * Turns a user-edit reply into a BaseRsp holding a UserEditRsp whose user carries only the id,
 * nickname, head image and mobile read from the data object. An unreadable body makes convert
 * return null.
 */
package com.calvatix.framwork.net.business.converters;

import androidx.annotation.Nullable;

import com.calvatix.framwork.bean.common.UserEntity;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.UserEditRsp;
import com.calvatix.framwork.net.okhttp.converter.AbstractResponseConverter;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONObject;

public class UserEditConverter extends AbstractResponseConverter<BaseRsp<UserEditRsp>> {
    private static final String TAG = "UserEditConverter";

    private static final String USERID = "userId";
    private static final String NICKNAME = "nickName";
    private static final String HEADIMG = "headImg";
    private static final String MOBILE = "mobile";

    /**
     * create an ResponseConverter with {@link Gson} object..
     *
     * @param gson
     */
    public UserEditConverter(Gson gson) {
        super(gson);
    }

    @Override
    @Nullable
    public BaseRsp<UserEditRsp> convert(ResponseBody value) throws IOException {
        // The body is read fully as a string; a null from safeCreateJsonObject means no BaseRsp is
        // returned at all.
        JSONObject result = safeCreateJsonObject(value.string());
        if(result == null)
            return null;

        BaseRsp<UserEditRsp> rsp = new BaseRsp<>();


        // A missing code becomes 0 and a missing message an empty string.
        rsp.setCode(result.optInt("code", 0));
        rsp.setMessage(safeOptString(result, "message", ""));
        // Only a data field holding a JSON object yields a user; otherwise only code and message
        // are set.
        if(result.has("data") && !result.isNull("data")){
            // The data value is fetched as text and parsed again before its keys are read.
            JSONObject data = safeCreateJsonObject(safeOptString(result, "data", ""));
            if(data == null)
                return rsp;
            UserEditRsp mRspData = new UserEditRsp();

            UserEntity userInfo = new UserEntity();
            // Absent keys give 0 for the id and empty strings for the rest, so the user is set
            // whenever data parses.
            userInfo.setUserId(data.optLong(USERID));
            userInfo.setNickName(data.optString(NICKNAME));
            userInfo.setHeadImg(data.optString(HEADIMG));
            userInfo.setMobile(data.optString(MOBILE));

            mRspData.setUser(userInfo);

            rsp.setData(mRspData);
        }

        return rsp;
    }
}
