package com.calvatix.framwork.net.business.converters;

import androidx.annotation.Nullable;

import com.calvatix.framwork.bean.common.UserEntity;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.UserInviteAddRsp;
import com.calvatix.framwork.net.okhttp.converter.AbstractResponseConverter;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Converts the response to adding a user by invite into a UserInviteAddRsp holding one UserEntity.
 */
public class UserInviteAddConverter extends AbstractResponseConverter<BaseRsp<UserInviteAddRsp>> {
    private static final String TAG = "UserInviteAddConverter";

    private static final String USERID = "userId";
    private static final String NICKNAME = "nickName";
    private static final String HEADIMG = "headImg";
    private static final String MOBILE = "mobile";
    private static final String CREATEDAT = "createdAt";
    private static final String STATUS = "status";
    private static final String ACTIVEDAT = "activedAt";

    /**
     * create an ResponseConverter with {@link Gson} object..
     *
     * @param gson
     */
    public UserInviteAddConverter(Gson gson) {
        super(gson);
    }

    @Override
    @Nullable
    public BaseRsp<UserInviteAddRsp> convert(ResponseBody value) throws IOException {
        // A null from safeCreateJsonObject makes convert return null rather than a BaseRsp.
        JSONObject result = safeCreateJsonObject(value.string());
        if(result == null)
            return null;

        BaseRsp<UserInviteAddRsp> rsp = new BaseRsp<>();

        rsp.setCode(result.optInt("code", 0));
        rsp.setMessage(safeOptString(result, "message", ""));
        // Only a present data field holding a JSON object yields a user; otherwise only code and
        // message are set.
        if(result.has("data") && !result.isNull("data")){
            JSONObject data = safeCreateJsonObject(safeOptString(result, "data", ""));
            if(data == null)
                return rsp;
            UserInviteAddRsp mRspData = new UserInviteAddRsp();

            UserEntity userInfo = new UserEntity();

            // Missing numeric fields such as userId or activedAt become 0 and missing strings
            // become empty, so a user is always set whenever data is a JSON object.
            userInfo.setUserId(data.optLong(USERID));
            userInfo.setNickName(data.optString(NICKNAME));
            userInfo.setHeadImg(data.optString(HEADIMG));
            userInfo.setMobile(data.optString(MOBILE));
            userInfo.setCreatedAt(data.optLong(CREATEDAT));
            userInfo.setStatus(data.optInt(STATUS));
            userInfo.setActivedAt(data.optLong(ACTIVEDAT));

            mRspData.setUser(userInfo);

            rsp.setData(mRspData);
        }

        return rsp;
    }
}
