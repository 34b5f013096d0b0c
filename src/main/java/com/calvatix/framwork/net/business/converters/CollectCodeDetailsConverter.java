/*
 * Turns a collect-code detail reply into a BaseRsp that wraps a single CollectCodeEntity. convert
 * reads the whole body as text and parses the envelope's code and message. It then parses the data
 * member again as its own object and copies twenty-one keyed fields onto the entity. If data is
 * absent or does not parse, convert returns early with only the envelope filled. Absent fields
 * take org.json's opt defaults, which are 0 for numbers and an empty string for text.
 */
package com.calvatix.framwork.net.business.converters;

import androidx.annotation.Nullable;

import com.calvatix.framwork.bean.CollectCodeEntity;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.CollectCodeDetailsRsp;
import com.calvatix.framwork.net.okhttp.converter.AbstractResponseConverter;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONObject;

public class CollectCodeDetailsConverter extends AbstractResponseConverter<BaseRsp<CollectCodeDetailsRsp>> {

    private static final String TAG = "CollectCodeDetailsConverter";
    /**
     * Each key below is read from the data object with an opt getter, so a key the payload lacks
     * becomes 0 or an empty string instead of throwing.
     */
    private static final String COLLECTID = "collectId";
    private static final String BOXCODE = "boxCode";
    private static final String BOXSN = "boxSn";
    private static final String COLLECTCODE = "collectCode";
    private static final String CREATEDAT = "createdAt";
    private static final String EXPIREAT = "expireAt";
    private static final String CREATORID = "creatorId";
    private static final String CREATORNAME = "creatorName";
    private static final String CREATORPHONE = "creatorPhone";
    private static final String CREATORIMG = "creatorImg";
    private static final String URL = "url";
    private static final String TITLE = "title";
    private static final String DESC = "desc";
    private static final String IMG = "img";
    private static final String COMMENT = "comment";
    private static final String STATUS = "status";
    private static final String ERROR = "error";
    private static final String AUTH = "auth";
    private static final String HASAUTH = "hasAuth";
    private static final String AUTHSTATUS = "authStatus";
    private static final String ERR = "err";

    /**
     * The Gson instance is only passed to the base class; this converter parses the body by hand
     * with org.json.
     */
    public CollectCodeDetailsConverter(Gson gson) {
        super(gson);
    }

    @Nullable
    @Override
    public BaseRsp<CollectCodeDetailsRsp> convert(ResponseBody value) throws IOException {
        // ResponseBody.string() reads and consumes the whole body, so it can be called only once;
        // an IOException from the read propagates to the caller.
        JSONObject jsonObject = safeCreateJsonObject(value.string());

        // If the body does not yield an object, the result is null, which the Nullable return
        // allows, so callers must handle a null response as well as a non-zero code.
        if (jsonObject == null) {
            return null;
        }

        BaseRsp<CollectCodeDetailsRsp> baseRsp = new BaseRsp<>();
        // A missing code becomes 0, so an absent code cannot be told apart from an explicit 0.
        baseRsp.setCode(jsonObject.optInt("code", 0));
        baseRsp.setMessage(safeOptString(jsonObject, "message", ""));

        // A reply such as {"code":1,"message":"x"}, or one whose data is JSON null, returns code
        // and message with no data payload.
        if (!jsonObject.has("data") || jsonObject.isNull("data")) {
            return baseRsp;
        }
        // data is read as a string and parsed again because optString turns a nested object into
        // its JSON text, so this works whether data arrives as an object or as an encoded string.
        JSONObject dataJsonObj = safeCreateJsonObject(safeOptString(jsonObject, "data", ""));
        if (dataJsonObj == null) {
            return baseRsp;
        }

        CollectCodeDetailsRsp collectCodeDetailsRsp = new CollectCodeDetailsRsp();
        CollectCodeEntity collectCodeEntity = new CollectCodeEntity();
        // Numeric keys read with optLong or optInt also fall back to 0 when the value is not
        // numeric, so 0 here can mean missing as well as zero.
        collectCodeEntity.setCollectId(dataJsonObj.optLong(COLLECTID));
        collectCodeEntity.setBoxCode(dataJsonObj.optString(BOXCODE));
        collectCodeEntity.setBoxSn(dataJsonObj.optString(BOXSN));
        collectCodeEntity.setCollectCode(dataJsonObj.optString(COLLECTCODE));
        collectCodeEntity.setCreatedAt(dataJsonObj.optLong(CREATEDAT));
        collectCodeEntity.setExpireAt(dataJsonObj.optLong(EXPIREAT));
        collectCodeEntity.setCreatorId(dataJsonObj.optLong(CREATORID));
        collectCodeEntity.setCreatorName(dataJsonObj.optString(CREATORNAME));
        collectCodeEntity.setCreatorPhone(dataJsonObj.optString(CREATORPHONE));
        collectCodeEntity.setCreatorImg(dataJsonObj.optString(CREATORIMG));
        collectCodeEntity.setUrl(dataJsonObj.optString(URL));
        collectCodeEntity.setTitle(dataJsonObj.optString(TITLE));
        collectCodeEntity.setDesc(dataJsonObj.optString(DESC));
        collectCodeEntity.setImg(dataJsonObj.optString(IMG));
        collectCodeEntity.setComment(dataJsonObj.optString(COMMENT));
        collectCodeEntity.setStatus(dataJsonObj.optInt(STATUS));
        collectCodeEntity.setError(dataJsonObj.optString(ERROR));
        collectCodeEntity.setAuth(dataJsonObj.optString(AUTH));
        collectCodeEntity.setHasAuth(dataJsonObj.optInt(HASAUTH));
        collectCodeEntity.setAuthStatus(dataJsonObj.optInt(AUTHSTATUS));
        collectCodeEntity.setErr(dataJsonObj.optString(ERR));

        // The entity is attached only after every field is copied, and baseRsp receives data only
        // on this full path.
        collectCodeDetailsRsp.setCollectCodeDetailsEntity(collectCodeEntity);
        baseRsp.setData(collectCodeDetailsRsp);
        return baseRsp;
    }
}
