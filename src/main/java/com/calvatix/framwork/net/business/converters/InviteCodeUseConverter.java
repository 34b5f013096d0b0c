/*
 * Parses the reply to using an invite code into a BaseRsp that wraps one InviteCodeEntity. convert
 * reads code and message. When data is present, it parses data again and passes the result to
 * parserBoxUserEntityListItemJson, which copies fourteen code, box and creator fields. The parsed
 * data object is not null-checked before the parser runs. If it is null, the parser's guard
 * returns null, and the response still carries an InviteCodeRsp whose entity is null.
 */
package com.calvatix.framwork.net.business.converters;

import androidx.annotation.Nullable;

import com.calvatix.framwork.bean.InviteCodeEntity;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.InviteCodeRsp;
import com.calvatix.framwork.net.okhttp.converter.AbstractResponseConverter;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONObject;

public class InviteCodeUseConverter extends AbstractResponseConverter<BaseRsp<InviteCodeRsp>> {

    private static final String TAG = "UserCollectListConverter";
    private static final String ID = "id";
    private static final String INVITECODE = "inviteCode";
    private static final String BOXCODE = "boxCode";
    private static final String BOXSN = "boxSn";
    private static final String BOXID = "boxId";
    private static final String BOXCREATEDAT = "boxCreatedAt";
    private static final String BOXREMARK = "boxRemark";
    private static final String USERGROUP = "userGroup";
    private static final String CREATEDAT = "createdAt";
    private static final String CONSUMEAT = "consumeAt";
    private static final String STATUS = "status";
    private static final String CREATORID = "creatorId";
    private static final String CREATORNAME = "creatorName";
    private static final String CREATORPHONE = "creatorPhone";
    private static final String CREATORIMG = "creatorImg";


    public InviteCodeUseConverter(Gson gson) {
        super(gson);
    }

    /**
     * Maps a single data object, not a list element, to an InviteCodeEntity; it returns null for a
     * null argument, which convert can pass.
     */
    private InviteCodeEntity parserBoxUserEntityListItemJson(JSONObject jsonObject) {

        if (jsonObject == null) {
            return null;
        }

        InviteCodeEntity data = new InviteCodeEntity();
        // Absent keys become 0 or an empty string; boxCreatedAt, createdAt and consumeAt are read
        // as longs.
        data.setId(jsonObject.optLong(ID));
        data.setInviteCode(jsonObject.optString(INVITECODE));
        data.setBoxCode(jsonObject.optString(BOXCODE));
        data.setBoxSN(jsonObject.optString(BOXSN));
        data.setBoxId(jsonObject.optLong(BOXID));
        data.setBoxCreatedAt(jsonObject.optLong(BOXCREATEDAT));
        data.setBoxRemark(jsonObject.optString(BOXREMARK));
        data.setCreatedAt(jsonObject.optLong(CREATEDAT));
        data.setConsumeAt(jsonObject.optLong(CONSUMEAT));
        data.setStatus(jsonObject.optInt(STATUS));
        data.setCreatorId(jsonObject.optLong(CREATORID));
        data.setCreatorName(jsonObject.optString(CREATORNAME));
        data.setCreatorPhone(jsonObject.optString(CREATORPHONE));
        data.setCreatorImg(jsonObject.optString(CREATORIMG));

        return data;
    }

    @Nullable
    @Override
    public BaseRsp<InviteCodeRsp> convert(ResponseBody value) throws IOException {
        // Reading the body consumes it; a body that does not parse as an object makes convert
        // return null.
        JSONObject jsonObject = safeCreateJsonObject(value.string());

        if (jsonObject == null) {
            return null;
        }

        BaseRsp<InviteCodeRsp> baseRsp = new BaseRsp<>();
        baseRsp.setCode(jsonObject.optInt("code", 0));
        baseRsp.setMessage(safeOptString(jsonObject, "message", ""));

        // When data is absent or JSON null, only code and message are returned and no
        // InviteCodeRsp is created.
        if (!jsonObject.has("data") || jsonObject.isNull("data")) {
            return baseRsp;
        }
        // data is read as text and parsed again, since optString gives a nested object's JSON
        // text.
        JSONObject dataJsonObj = safeCreateJsonObject(safeOptString(jsonObject, "data", ""));

        // From here on, data is always set on baseRsp even when dataJsonObj is null, so callers
        // need to check the wrapped entity as well as getData().
        InviteCodeRsp inviteCodeRsp = new InviteCodeRsp();
        InviteCodeEntity inviteCodeEntity = parserBoxUserEntityListItemJson(dataJsonObj);
        inviteCodeRsp.setData(inviteCodeEntity);
        baseRsp.setData(inviteCodeRsp);
        return baseRsp;
    }
}
