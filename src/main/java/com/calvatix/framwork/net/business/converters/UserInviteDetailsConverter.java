/*
 * Turns an invite-details reply into a BaseRsp holding a UserInviteDetailsRsp with one
 * InviteCodeEntity. That entity's fields for the code, its box, its creator and its consumer are
 * all read flat from the data object. An unreadable body makes convert return null, and a missing
 * or unparsable data object leaves a response with only code and message.
 */
package com.calvatix.framwork.net.business.converters;

import androidx.annotation.Nullable;

import com.calvatix.framwork.bean.InviteCodeEntity;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.UserInviteDetailsRsp;
import com.calvatix.framwork.net.okhttp.converter.AbstractResponseConverter;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONObject;

public class UserInviteDetailsConverter extends AbstractResponseConverter<BaseRsp<UserInviteDetailsRsp>> {
    private final static String TAG = "UserInviteDetailsConverter";

    private static final String ID = "id";
    private static final String BOXCODE = "boxCode";
    private static final String INVITECODE = "inviteCode";
    private static final String CREATEDAT = "createdAt";
    private static final String CONSUMEAT = "consumeAt";
    private static final String STATUS = "status";
    private static final String URL = "url";
    private static final String TITLE = "title";
    private static final String DESC = "desc";
    private static final String IMG = "img";
    private static final String CREATORID = "creatorId";
    private static final String CREATORNAME = "creatorName";
    private static final String CREATORPHONE = "creatorPhone";
    private static final String CREATORIMG = "creatorImg";
    private static final String CONSUMERID = "consumerId";
    private static final String CONSUMERNAME = "consumerName";
    private static final String CONSUMERPHONE = "consumerPhone";
    private static final String CONSUMERIMG = "consumerImg";

    /**
     * create an ResponseConverter with {@link Gson} object..
     *
     * @param gson
     */
    public UserInviteDetailsConverter(Gson gson) {
        // Gson is only passed to the base class; the reply is read with org.json.
        super(gson);
    }

    @Override
    @Nullable
    public BaseRsp<UserInviteDetailsRsp> convert(ResponseBody value) throws IOException {
        // A null from safeCreateJsonObject ends the conversion with null rather than a BaseRsp.
        JSONObject result = safeCreateJsonObject(value.string());
        if(result == null)
            return null;

        BaseRsp<UserInviteDetailsRsp> rsp = new BaseRsp<>();


        // A missing code becomes 0 and a missing message an empty string.
        rsp.setCode(result.optInt("code", 0));
        rsp.setMessage(safeOptString(result, "message", ""));
        if(result.has("data") && !result.isNull("data")){
            // The data value is fetched as text and parsed again before its keys are read.
            JSONObject data = safeCreateJsonObject(safeOptString(result, "data", ""));
            if(data == null)
                return rsp;
            UserInviteDetailsRsp mRspData = new UserInviteDetailsRsp();

            InviteCodeEntity entity = new InviteCodeEntity();
            // Absent keys give 0 for ids, times and status and empty strings for text, so the
            // entity is set whenever data parses. For example, a data object without consumeAt or
            // consumerId yields 0 for both.
            entity.setId(data.optLong(ID));
            entity.setBoxCode(data.optString(BOXCODE));
            entity.setInviteCode(data.optString(INVITECODE));
            entity.setCreatedAt(data.optLong(CREATEDAT));
            entity.setConsumeAt(data.optLong(CONSUMEAT));
            entity.setStatus(data.optInt(STATUS));
            entity.setUrl(data.optString(URL));
            entity.setTitle(data.optString(TITLE));
            entity.setDesc(data.optString(DESC));
            entity.setImg(data.optString(IMG));
            entity.setCreatorId(data.optLong(CREATORID));
            entity.setCreatorName(data.optString(CREATORNAME));
            entity.setCreatorPhone(data.optString(CREATORPHONE));
            entity.setCreatorImg(data.optString(CREATORIMG));
            entity.setConsumerId(data.optLong(CONSUMERID));
            entity.setConsumerName(data.optString(CONSUMERNAME));
            entity.setConsumerPhone(data.optString(CONSUMERPHONE));
            entity.setConsumerImg(data.optString(CONSUMERIMG));

            mRspData.setInviteCodeEntity(entity);

            rsp.setData(mRspData);
        }

        return rsp;
    }
}
