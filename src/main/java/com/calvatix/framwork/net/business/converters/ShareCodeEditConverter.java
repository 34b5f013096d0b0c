/*
 * Parses the body of the share-code edit response by hand with org.json, not through the Gson
 * instance passed to the parent. The top-level code and message go straight into a BaseRsp. The
 * nested "data" object is mapped key by key into a ShareCodeDetailsEntity, which is wrapped in a
 * ShareCodeEditRsp and set as the response data.
 */
package com.calvatix.framwork.net.business.converters;

import androidx.annotation.Nullable;

import com.calvatix.framwork.bean.ShareCodeDetailsEntity;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.ShareCodeEditRsp;
import com.calvatix.framwork.net.okhttp.converter.AbstractResponseConverter;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONObject;

public class ShareCodeEditConverter extends AbstractResponseConverter<BaseRsp<ShareCodeEditRsp>> {

    private static final String TAG = "ShareCodeEditConverter";

    /**
     * JSON keys read from the "data" object; each one feeds one setter on ShareCodeDetailsEntity.
     */
    private static final String ID = "id";
    private static final String SHARECODE = "shareCode";
    private static final String CREATEDAT = "createdAt";
    private static final String EXPIREAT = "expireAt";
    private static final String URL = "url";
    private static final String TITLE = "title";
    private static final String DESC = "desc";
    private static final String IMG = "img";

    public ShareCodeEditConverter(Gson gson) {
        super(gson);
    }

    @Nullable
    @Override
    public BaseRsp<ShareCodeEditRsp> convert(ResponseBody responseBody) throws IOException {
        // OkHttp's string() reads the whole body, and a body can be consumed only once, so every
        // later step works from this one string.
        JSONObject jsonObject = safeCreateJsonObject(responseBody.string());
        if (jsonObject == null)
            return null;
        BaseRsp<ShareCodeEditRsp> baseRsp = new BaseRsp<>();
        // A missing "code" becomes 0 and a missing "message" an empty string, so a bare {} still
        // gives a non-null response with no data.
        baseRsp.setCode(jsonObject.optInt("code", 0));
        baseRsp.setMessage(safeOptString(jsonObject, "message", ""));
        if (jsonObject.has("data") && !jsonObject.isNull("data")) {
            // "data" is read as a string and parsed again; if that parse returns null, the caller
            // still gets the code and message but no data.
            JSONObject JDataObject = safeCreateJsonObject(safeOptString(jsonObject, "data", ""));
            if (JDataObject == null)
                return baseRsp;
            ShareCodeEditRsp shareCodeEditRsp = new ShareCodeEditRsp();
            ShareCodeDetailsEntity shareCodeDetailsEntity = new ShareCodeDetailsEntity();
            // optLong returns 0 and optString an empty string for absent keys, so a partial object
            // fills the entity with defaults instead of throwing.
            shareCodeDetailsEntity.setId(JDataObject.optLong(ID));
            shareCodeDetailsEntity.setShareCode(JDataObject.optString(SHARECODE));
            shareCodeDetailsEntity.setCreatedAt(JDataObject.optLong(CREATEDAT));
            shareCodeDetailsEntity.setExpireAt(JDataObject.optLong(EXPIREAT));
            shareCodeDetailsEntity.setUrl(JDataObject.optString(URL));
            shareCodeDetailsEntity.setTitle(JDataObject.optString(TITLE));
            shareCodeDetailsEntity.setDesc(JDataObject.optString(DESC));
            shareCodeDetailsEntity.setImg(JDataObject.optString(IMG));
            shareCodeEditRsp.setShareCodeEntity(shareCodeDetailsEntity);
            baseRsp.setData(shareCodeEditRsp);

        }
        return baseRsp;
    }
}
