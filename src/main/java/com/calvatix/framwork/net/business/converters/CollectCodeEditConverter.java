/*
 * Parses the reply to a collect-code edit into a BaseRsp that carries a CollectCodeEntity with
 * eight fields. convert reads the body, takes code and message from the envelope, and stops early
 * when data is absent or does not parse. Otherwise it copies fields from the data object, which it
 * parses a second time. Keys missing from data fall back to 0 or an empty string.
 */
package com.calvatix.framwork.net.business.converters;

import androidx.annotation.Nullable;

import com.calvatix.framwork.bean.CollectCodeEntity;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.CollectCodeEditRsp;
import com.calvatix.framwork.net.okhttp.converter.AbstractResponseConverter;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONObject;

public class CollectCodeEditConverter extends AbstractResponseConverter<BaseRsp<CollectCodeEditRsp>> {

    private static final String TAG = "CollectCodeEditConverter";
    /**
     * This reply names the identifier "id", and the value is stored as the entity's collectId; the
     * detail reply uses the key "collectId" instead.
     */
    private static final String ID = "id";
    private static final String COLLECTCODE = "collectCode";
    private static final String CREATEDAT = "createdAt";
    private static final String EXPIREAT = "expireAt";
    private static final String URL = "url";
    private static final String TITLE = "title";
    private static final String DESC = "desc";
    private static final String IMG = "img";


    public CollectCodeEditConverter(Gson gson) {
        super(gson);
    }

    @Nullable
    @Override
    public BaseRsp<CollectCodeEditRsp> convert(ResponseBody value) throws IOException {
        JSONObject jsonObject = safeCreateJsonObject(value.string());

        // If the body cannot be parsed as an object, convert returns null rather than an error
        // response.
        if (jsonObject == null) {
            return null;
        }

        BaseRsp<CollectCodeEditRsp> baseRsp = new BaseRsp<>();
        baseRsp.setCode(jsonObject.optInt("code", 0));
        baseRsp.setMessage(safeOptString(jsonObject, "message", ""));

        // Absent or JSON-null data returns the envelope alone, with no payload.
        if (!jsonObject.has("data") || jsonObject.isNull("data")) {
            return baseRsp;
        }
        // The data member is read back as text and parsed, since optString serialises a nested
        // object.
        JSONObject dataJsonObj = safeCreateJsonObject(safeOptString(jsonObject, "data", ""));
        if (dataJsonObj == null) {
            return baseRsp;
        }

        CollectCodeEditRsp collectCodeEditRsp = new CollectCodeEditRsp();
        CollectCodeEntity collectCodeEntity = new CollectCodeEntity();
        // Only these eight fields are set; box, creator, status and auth fields stay as the new
        // entity leaves them.
        collectCodeEntity.setCollectId(dataJsonObj.optLong(ID));
        collectCodeEntity.setCollectCode(dataJsonObj.optString(COLLECTCODE));
        collectCodeEntity.setCreatedAt(dataJsonObj.optLong(CREATEDAT));
        collectCodeEntity.setExpireAt(dataJsonObj.optLong(EXPIREAT));
        collectCodeEntity.setUrl(dataJsonObj.optString(URL));
        collectCodeEntity.setTitle(dataJsonObj.optString(TITLE));
        collectCodeEntity.setDesc(dataJsonObj.optString(DESC));
        collectCodeEntity.setImg(dataJsonObj.optString(IMG));

        collectCodeEditRsp.setCollectCodeEntity(collectCodeEntity);
        baseRsp.setData(collectCodeEditRsp);
        return baseRsp;
    }
}
