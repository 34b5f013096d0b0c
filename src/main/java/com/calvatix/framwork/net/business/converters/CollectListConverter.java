/*
 * Parses a paged collect-code list reply into a BaseRsp that holds a CollectListRsp. convert
 * unwraps the envelope, parses the data object again, then reads its list member as an array. It
 * passes each object element to parserBoxUserEntityListItemJson, which copies eighteen fields into
 * a CollectCodeEntity. Elements that are not objects are logged and skipped, so the kept list can
 * be shorter than the array. The total is read from data after the loop and is stored only when
 * the array was parsed.
 */
package com.calvatix.framwork.net.business.converters;

import androidx.annotation.Nullable;

import com.calvatix.framwork.bean.CollectCodeEntity;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.CollectListRsp;
import com.calvatix.framwork.net.okhttp.converter.AbstractResponseConverter;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectListConverter extends AbstractResponseConverter<BaseRsp<CollectListRsp>> {

    private static final String TAG = "UserCollectListConverter";
    /**
     * list and total sit directly in the data object; every other key below belongs to a single
     * list element.
     */
    private static final String LIST = "list";
    private static final String ID = "id";
    private static final String BOXCODE = "boxCode";
    private static final String BOXSN = "boxSn";
    private static final String COLLECTCODE = "collectCode";
    private static final String CREATEDAT = "createdAt";
    private static final String EXPIREAT = "expireAt";
    private static final String STATUS = "status";
    private static final String HASAUTH = "hasAuth";
    private static final String ERROR = "error";
    private static final String URL = "url";
    private static final String TITLE = "title";
    private static final String DESC = "desc";
    private static final String IMG = "img";
    private static final String COMMENT = "comment";
    private static final String CREATORID = "creatorId";
    private static final String CREATORNAME = "creatorName";
    private static final String CREATORPHONE = "creatorPhone";
    private static final String CREATORIMG = "creatorImg";
    private static final String TOTAL = "total";

    public CollectListConverter(Gson gson) {
        super(gson);
    }

    /**
     * Maps one list element to an entity and returns null only for a null argument, which convert
     * does not pass because it checks itemJson first.
     */
    private CollectCodeEntity parserBoxUserEntityListItemJson(JSONObject jsonObject){

        if(jsonObject == null){
            return null;
        }

        CollectCodeEntity collectCodeEntity = new CollectCodeEntity();
        // List elements carry the collect identifier under "id", and it is stored as collectId.
        collectCodeEntity.setCollectId(jsonObject.optLong(ID));
        collectCodeEntity.setBoxCode(jsonObject.optString(BOXCODE));
        collectCodeEntity.setBoxSn(jsonObject.optString(BOXSN));
        collectCodeEntity.setCollectCode(jsonObject.optString(COLLECTCODE));
        collectCodeEntity.setCreatedAt(jsonObject.optLong(CREATEDAT));
        collectCodeEntity.setExpireAt(jsonObject.optLong(EXPIREAT));
        collectCodeEntity.setStatus(jsonObject.optInt(STATUS));
        collectCodeEntity.setHasAuth(jsonObject.optInt(HASAUTH));
        collectCodeEntity.setError(jsonObject.optString(ERROR));
        collectCodeEntity.setUrl(jsonObject.optString(URL));
        collectCodeEntity.setTitle(jsonObject.optString(TITLE));
        collectCodeEntity.setDesc(jsonObject.optString(DESC));
        collectCodeEntity.setImg(jsonObject.optString(IMG));
        collectCodeEntity.setComment(jsonObject.optString(COMMENT));
        collectCodeEntity.setCreatorId(jsonObject.optLong(CREATORID));
        collectCodeEntity.setCreatorName(jsonObject.optString(CREATORNAME));
        collectCodeEntity.setCreatorPhone(jsonObject.optString(CREATORPHONE));
        collectCodeEntity.setCreatorImg(jsonObject.optString(CREATORIMG));

        return collectCodeEntity;
    }

    @Nullable
    @Override
    public BaseRsp<CollectListRsp> convert(ResponseBody value) throws IOException {
        // Reading the body consumes it; an IOException here propagates to the caller.
        JSONObject jsonObject = safeCreateJsonObject(value.string());

        if (jsonObject == null) {
            return null;
        }

        BaseRsp<CollectListRsp> baseRsp = new BaseRsp<>();
        baseRsp.setCode(jsonObject.optInt("code", 0));
        baseRsp.setMessage(safeOptString(jsonObject, "message", ""));

        if (!jsonObject.has("data") || jsonObject.isNull("data")) {
            return baseRsp;
        }
        // data is read as text and parsed again, because optString returns a nested object's JSON
        // text.
        JSONObject dataJsonObj = safeCreateJsonObject(safeOptString(jsonObject, "data", ""));
        if (dataJsonObj == null) {
            return baseRsp;
        }

        CollectListRsp collectListRsp = new CollectListRsp();

        // The list member is also read back as JSON text and parsed; a JSONException from
        // safeCreateJsonArray is logged and leaves jsonArray null.
        JSONArray jsonArray = null;
        try {
            jsonArray = safeCreateJsonArray(dataJsonObj.optString(LIST));
        } catch (JSONException e) {
            JCLog.e(TAG, "convert() e = " + e.toString());
        }

        // If the list cannot be parsed, only the envelope is returned, so data stays unset and
        // total is not reported even when the server sent it.
        if (jsonArray == null) {
            return baseRsp;
        }
        // len is read once before the loop, which is safe because the array is not changed inside
        // it.
        for (int i = 0, len = jsonArray.length(); i < len; i++) {
            JSONObject itemJson = null;
            try {
                // getJSONObject throws for an element that is not an object, e.g. the 5 in [{...},
                // 5, {...}]; that element is logged and skipped, and the other two are kept.
                itemJson = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
                JCLog.e(TAG, "convert() e = " + e.toString());
            }
            if (itemJson != null) {
                CollectCodeEntity collectCodeEntity = parserBoxUserEntityListItemJson(itemJson);
                if (collectCodeEntity != null) {
                    // getCollectList() is used directly, so a new CollectListRsp must already hold
                    // a non-null list.
                    collectListRsp.getCollectList().add(collectCodeEntity);
                }
            }
        }
        // total is copied as the server sent it and does not depend on how many elements were
        // kept, so the list size and total can differ.
        collectListRsp.setTotal(dataJsonObj.optInt(TOTAL));
        baseRsp.setData(collectListRsp);
        return baseRsp;
    }
}
