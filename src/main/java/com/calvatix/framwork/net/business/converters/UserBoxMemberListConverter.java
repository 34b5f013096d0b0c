/*
 * Turns a box-member reply body into a BaseRsp holding a UserBoxMemberListRsp. convert reads the
 * top-level code and message, parses the data object and takes the text of its list array. Each
 * element that is a JSON object goes to parserBoxUserEntityListItemJson, which copies user keys
 * into a UserEntity that is appended to the response's user list. An unreadable body gives null,
 * and an unreadable data or list gives a response with only code and message.
 */
package com.calvatix.framwork.net.business.converters;

import androidx.annotation.Nullable;

import com.calvatix.framwork.bean.common.UserEntity;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.UserBoxMemberListRsp;
import com.calvatix.framwork.net.okhttp.converter.AbstractResponseConverter;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserBoxMemberListConverter extends AbstractResponseConverter<BaseRsp<UserBoxMemberListRsp>> {
    private static final String TAG = "UserBoxMemberListConverter";

    private static final String LIST = "list";

    private static final String USERID = "userId";
    private static final String NICKNAME = "nickName";
    private static final String HEADIMG = "headImg";
    private static final String MOBILE = "mobile";
    /**
     * The binding time is read from the createdAt key.
     */
    private static final String BINDINGTIME = "createdAt";
    private static final String STATUS = "status";
    private static final String ACTIVEDAT = "activedAt";

    /**
     * create an ResponseConverter with {@link Gson} object..
     *
     * @param gson
     */
    public UserBoxMemberListConverter(Gson gson) {
        super(gson);
    }

    @Override
    @Nullable
    public BaseRsp<UserBoxMemberListRsp> convert(ResponseBody value) throws IOException {
        // A null from safeCreateJsonObject makes convert return null rather than a BaseRsp.
        JSONObject result = safeCreateJsonObject(value.string());
        if(result == null)
            return null;

        BaseRsp<UserBoxMemberListRsp> rsp = new BaseRsp<>();

        rsp.setCode(result.optInt("code", 0));
        rsp.setMessage(safeOptString(result, "message", ""));
        if(result.has("data") && !result.isNull("data")){
            JSONObject data = safeCreateJsonObject(safeOptString(result, "data", ""));
            if(data == null)
                return rsp;
            UserBoxMemberListRsp mRspData = new UserBoxMemberListRsp();

            JSONArray userlist = null;
            try {
                // The list value is fetched as text and parsed again into an array; when that
                // fails, the response is returned without data.
                userlist = safeCreateJsonArray(data.optString(LIST));
            } catch (JSONException e) {
                JCLog.e(TAG, "convert() e = " + e.toString());
            }
            if(userlist == null)
                return rsp;


            JSONObject userInfo = null;
            for(int i = 0,length = userlist.length(); i < length; ++i){
                userInfo = null;
                try {
                    // Elements that are not JSON objects throw here, are logged and are skipped;
                    // the remaining users keep their order.
                    userInfo = userlist.getJSONObject(i);
                } catch (JSONException e) {
                    JCLog.e(TAG, "convert() e = " + e.toString());
                }
                if(userInfo == null)
                    continue;
                UserEntity entity = parserBoxUserEntityListItemJson(userInfo);
                if(entity != null)
                    mRspData.getUserList().add(entity);
            }

            rsp.setData(mRspData);
        }

        return rsp;
    }

    private UserEntity parserBoxUserEntityListItemJson(JSONObject userInfo){
        if(userInfo == null)
            return null;

        UserEntity entity = new UserEntity();
        // Missing numeric keys become 0 and missing string keys become empty strings, so every
        // object element yields a UserEntity.
        entity.setUserId(userInfo.optLong(USERID));
        entity.setNickName(userInfo.optString(NICKNAME));
        entity.setHeadImg(userInfo.optString(HEADIMG));
        entity.setMobile(userInfo.optString(MOBILE));
        entity.setCreatedAt(userInfo.optLong(BINDINGTIME));
        entity.setStatus(userInfo.optInt(STATUS));
        entity.setActivedAt(userInfo.optLong(ACTIVEDAT));


        return entity;
    }
}
