/*
 * Turns the raw HTTP body of the invite-list call into a BaseRsp holding a UserInviteListRsp,
 * parsing the JSON by hand with org.json; the Gson passed in is only handed to the superclass.
 * convert reads code and message from the top level, parses the data value into an object, takes
 * its list array, and maps each object element to an InviteCodeEntity through the item parser. A
 * body that cannot be parsed into an object yields null. A missing or unreadable data or list
 * yields a response with code and message but no data set.
 */
package com.calvatix.framwork.net.business.converters;

import androidx.annotation.Nullable;

import com.calvatix.framwork.bean.InviteCodeEntity;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.UserInviteListRsp;
import com.calvatix.framwork.net.okhttp.converter.AbstractResponseConverter;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户邀请列表的结果转换器。
 */
public class UserInviteListConverter extends AbstractResponseConverter<BaseRsp<UserInviteListRsp>> {
    private static final String TAG = "UserInviteListConverter";
    private static final String LIST = "list";
    private static final String ID = "id";
    private static final String BOXCODE = "boxCode";
    private static final String INVITECODE = "inviteCode";
    private static final String CREATEDAT = "createdAt";
    private static final String CONSUMEAT = "consumeAt";
    private static final String STATUS = "status";

    public UserInviteListConverter(Gson gson) {
        super(gson);
    }

    /**
     * Copies one list element into an entity. Keys missing from the element fall back to the
     * org.json opt defaults: 0 for id, the two timestamps and status, and an empty string for
     * boxCode and inviteCode.
     */
    private InviteCodeEntity parserBoxUserEntityListItemJson(JSONObject json){
        if (json == null) {
            return null;
        }
        InviteCodeEntity entity = new InviteCodeEntity();
        entity.setId(json.optLong(ID));
        entity.setBoxCode(json.optString(BOXCODE));
        entity.setInviteCode(json.optString(INVITECODE));
        entity.setCreatedAt(json.optLong(CREATEDAT));
        entity.setConsumeAt(json.optLong(CONSUMEAT));
        entity.setStatus(json.optInt(STATUS));
        return entity;
}

    @Nullable
    @Override
    public BaseRsp<UserInviteListRsp> convert(ResponseBody value) throws IOException {
        // The body can be read only once, so the whole text is taken here and every later step
        // works on this string.
        String rspString = value.string();
        JSONObject rspJson = this.safeCreateJsonObject(rspString);
        if (rspJson == null) {
            return null;
        }
        BaseRsp<UserInviteListRsp> baseRsp = new BaseRsp<>();
        // A missing code becomes 0, which isSucceed in the request classes treats as a failure.
        baseRsp.setCode(rspJson.optInt("code", 0));
        baseRsp.setMessage(this.safeOptString(rspJson, "message", ""));
        // An absent key and an explicit JSON null both skip parsing, so data stays unset on the
        // result.
        if (rspJson.has("data") && !rspJson.isNull("data")) {
            // data is fetched as text and parsed again, so the list is read from a fresh object
            // built from that text.
            JSONObject dataJson = this.safeCreateJsonObject(safeOptString(rspJson, "data", ""));
            UserInviteListRsp data = new UserInviteListRsp();
            JSONArray list = null;
            try {
                list = dataJson == null ? null : safeCreateJsonArray(dataJson.optString(LIST));
            } catch (JSONException e) {
                JCLog.e(TAG, "convert() e = " + e.toString());
            }
            if (list == null) {
                // A missing or malformed list returns here before setData is reached, so the
                // caller gets code and message with null data rather than an empty list.
                return baseRsp;
            }
            JSONObject listJson = null;

            int len = list.length();
            for (int i = 0; i < len; i++) {
                listJson = null;
                try {
                    // A non-object element, such as a bare number, throws here. It is logged and
                    // skipped so the remaining elements still parse; for example, a list of
                    // [{"id":1}, 5] gives one entity.
                    listJson = list.getJSONObject(i);
                } catch (JSONException e) {
                    JCLog.e(TAG, "convert() e = " + e.toString());
                }
                if (listJson == null) {
                    continue;
                }
                InviteCodeEntity entity = parserBoxUserEntityListItemJson(listJson);
                if (entity != null) {
                    data.getInviteList().add(entity);
                }
            }
            baseRsp.setData(data);
        }
        return baseRsp;
    }
}
