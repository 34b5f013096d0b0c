/*
 * Turns a user-details reply into a BaseRsp holding a UserDetailsRsp. convert reads code and
 * message, then builds one UserEntity and the clientIp straight from the data object. Last, it
 * parses the text of the boxList array and passes each object element to
 * parserBoxEntityListItemJson, which fills a UserBoxEntity with a smaller set of box keys than the
 * box-list reply carries. The user is kept even when the box list cannot be read; only an
 * unreadable body gives null.
 */
package com.calvatix.framwork.net.business.converters;

import androidx.annotation.Nullable;

import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.bean.common.UserEntity;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.UserDetailsRsp;
import com.calvatix.framwork.net.okhttp.converter.AbstractResponseConverter;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailsConverter extends AbstractResponseConverter<BaseRsp<UserDetailsRsp>> {
    private static final String TAG = "UserDetailsConverter";

    private static final String CLIENTIP = "clientIp";

    private static final String USERID = "userId";
    private static final String NICKNAME = "nickName";
    private static final String HEADIMG = "headImg";
    private static final String MOBILE = "mobile";
    private static final String CREATEDAT = "createdAt";
    private static final String STATUS = "status";
    private static final String HASPD = "hasPd";
    private static final String ACTIVEDAT = "activedAt";

    /**
     * boxList is read from the data object; the other keys are read from each of its entries.
     */
    private static final String BOXLIST = "boxList";
    private static final String BOXLIST_CREATEDAT = "createdAt";
    private static final String BOXLIST_BOXCODE = "boxCode";
    private static final String BOXLIST_BOXSN = "boxSn";
    private static final String BOXLIST_LASTCONNTIME = "lastConnTime";
    private static final String BOXLIST_LASTCONNTYPE = "lastConnType";
    private static final String BOXLIST_REMARK = "remark";
    private static final String BOXLIST_USERGROUP = "userGroup";
    private static final String BOXLIST_JCCLOUDSTATUS = "jccloudStatus";

    /**
     * create an ResponseConverter with {@link Gson} object..
     *
     * @param gson
     */
    public UserDetailsConverter(Gson gson) {
        // Gson is only passed on to the base class; the reply is read with org.json.
        super(gson);
    }

    @Override
    @Nullable
    public BaseRsp<UserDetailsRsp> convert(ResponseBody value) throws IOException {
        // A null from safeCreateJsonObject makes convert return null rather than a BaseRsp.
        JSONObject result = safeCreateJsonObject(value.string());
        if(result == null)
            return null;

        BaseRsp<UserDetailsRsp> rsp = new BaseRsp<>();

        rsp.setCode(result.optInt("code", 0));
        rsp.setMessage(safeOptString(result, "message", ""));
        if(result.has("data") && !result.isNull("data")){
            JSONObject data = safeCreateJsonObject(safeOptString(result, "data", ""));
            if(data == null)
                return rsp;
            UserDetailsRsp mRspData = new UserDetailsRsp();

            UserEntity userInfo = new UserEntity();
            userInfo.setUserId(data.optLong(USERID));
            userInfo.setNickName(data.optString(NICKNAME));
            userInfo.setHeadImg(data.optString(HEADIMG));
            userInfo.setMobile(data.optString(MOBILE));
            userInfo.setCreatedAt(data.optLong(CREATEDAT));
            // hasPd is read as a long and is true only when it equals 1; a missing key gives 0 and
            // so false.
            userInfo.setHasPd(data.optLong(HASPD) == 1);
            userInfo.setStatus(data.optInt(STATUS));
            userInfo.setActivedAt(data.optLong(ACTIVEDAT));
            mRspData.setUser(userInfo);
            mRspData.setClientIp(data.optString(CLIENTIP));


            JSONArray boxlist = null;
            try {
                // The boxList value is taken as text and parsed again into an array.
                boxlist = safeCreateJsonArray(data.optString(BOXLIST));
            } catch (JSONException e) {
                JCLog.e(TAG, "convert() e = " + e.toString());
            }
            // Without a parsable box list the data is still set, so the user and clientIp reach
            // the caller with no boxes added.
            if(boxlist == null){
                rsp.setData(mRspData);
                return rsp;
            }


            JSONObject boxInfo = null;
            for(int i = 0,length = boxlist.length(); i < length; ++i){
                boxInfo = null;
                try {
                    // Elements that are not objects throw, are logged and are skipped; the rest
                    // keep their order.
                    boxInfo = boxlist.getJSONObject(i);
                } catch (JSONException e) {
                    JCLog.e(TAG, "convert() e = " + e.toString());
                }
                if(boxInfo == null)
                    continue;
                UserBoxEntity entity = parserBoxEntityListItemJson(boxInfo);
                if(entity != null)
                    mRspData.getBoxList().add(entity);
            }

            rsp.setData(mRspData);
        }

        return rsp;
    }

    private UserBoxEntity parserBoxEntityListItemJson(JSONObject boxInfo){
        if(boxInfo == null)
            return null;

        UserBoxEntity entity = new UserBoxEntity();
        entity.setCode(boxInfo.optString(BOXLIST_BOXCODE));
        entity.setSn(boxInfo.optString(BOXLIST_BOXSN));
        // Missing timestamps and ints default to 0 and missing strings to empty strings, and every
        // entity is marked with setSync(true).
        entity.setBindTime(boxInfo.optLong(BOXLIST_CREATEDAT, 0));
        entity.setLastConn(boxInfo.optLong(BOXLIST_LASTCONNTIME, 0));
        entity.setLastConnType(boxInfo.optString(BOXLIST_LASTCONNTYPE));
        entity.setRemark(boxInfo.optString(BOXLIST_REMARK));
        entity.setGroup(boxInfo.optInt(BOXLIST_USERGROUP));
        entity.setJccloudStatus(boxInfo.optInt(BOXLIST_JCCLOUDSTATUS));


        entity.setSync(true);

        return entity;
    }
}
