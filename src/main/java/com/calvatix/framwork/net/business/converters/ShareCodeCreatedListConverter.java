/*
 * Parses a paged list of created share codes into a BaseRsp that holds a ShareCodeCreatedListRsp.
 * convert unwraps the envelope, parses data again, then parses data's list member as an array. It
 * passes each object element to parserUserShareCodeCreateListItemJson, which builds a
 * ShareCodeDetailsEntity from eighteen keys. Non-object elements are logged and skipped. The
 * list-wide total is read from data after the loop and stored only when the array was parsed.
 */
package com.calvatix.framwork.net.business.converters;

import androidx.annotation.Nullable;

import com.calvatix.framwork.bean.ShareCodeDetailsEntity;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.ShareCodeCreatedListRsp;
import com.calvatix.framwork.net.okhttp.converter.AbstractResponseConverter;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareCodeCreatedListConverter extends AbstractResponseConverter<BaseRsp<ShareCodeCreatedListRsp>> {

    private static final String TAG = "UserShareCodeCreatedListConverter";
    /**
     * TOTAL and LIST_TOTAL name the same key but are read at different levels: TOTAL comes from
     * the data object for the whole list, and LIST_TOTAL comes from each element into its entity.
     */
    private static final String TOTAL = "total";
    private static final String LIST = "list";
    private static final String LIST_ID = "id";
    private static final String LIST_BOXCODE = "boxCode";
    private static final String LIST_BOXSN = "boxSn";
    private static final String LIST_SHARECODE = "shareCode";
    private static final String LIST_CREATEDAT = "createdAt";
    private static final String LIST_EXPIREAT = "expireAt";
    private static final String LIST_CREATORID = "creatorId";
    private static final String LIST_CREATORNAME = "creatorName";
    private static final String LIST_CREATORPHONE = "creatorPhone";
    private static final String LIST_CREATORIMG = "creatorImg";
    private static final String LIST_URL = "url";
    private static final String LIST_TITLE = "title";
    private static final String LIST_DESC = "desc";
    private static final String LIST_IMG = "img";
    private static final String LIST_STATUS = "status";
    private static final String LIST_ERROR = "error";
    private static final String LIST_COUNT = "count";
    private static final String LIST_TOTAL = "total";

    public ShareCodeCreatedListConverter(Gson gson) {
        super(gson);
    }

    /**
     * Builds one entity from a list element and returns null only for a null argument, which
     * convert never passes because it checks itemJson first.
     */
    private ShareCodeDetailsEntity parserUserShareCodeCreateListItemJson(JSONObject jsonObject){

        if(jsonObject == null){
            return null;
        }

        ShareCodeDetailsEntity shareCodeDetailsEntity = new ShareCodeDetailsEntity();
        // Missing keys become 0 or an empty string; id, createdAt, expireAt and creatorId are read
        // as longs.
        shareCodeDetailsEntity.setId(jsonObject.optLong(LIST_ID));
        shareCodeDetailsEntity.setBoxCode(jsonObject.optString(LIST_BOXCODE));
        shareCodeDetailsEntity.setBoxSn(jsonObject.optString(LIST_BOXSN));
        shareCodeDetailsEntity.setShareCode(jsonObject.optString(LIST_SHARECODE));
        shareCodeDetailsEntity.setCreatedAt(jsonObject.optLong(LIST_CREATEDAT));
        shareCodeDetailsEntity.setExpireAt(jsonObject.optLong(LIST_EXPIREAT));
        shareCodeDetailsEntity.setCreatorId(jsonObject.optLong(LIST_CREATORID));
        shareCodeDetailsEntity.setCreatorName(jsonObject.optString(LIST_CREATORNAME));
        shareCodeDetailsEntity.setCreatorPhone(jsonObject.optString(LIST_CREATORPHONE));
        shareCodeDetailsEntity.setCreatorImg(jsonObject.optString(LIST_CREATORIMG));
        shareCodeDetailsEntity.setUrl(jsonObject.optString(LIST_URL));
        shareCodeDetailsEntity.setTitle(jsonObject.optString(LIST_TITLE));
        shareCodeDetailsEntity.setDesc(jsonObject.optString(LIST_DESC));
        shareCodeDetailsEntity.setImg(jsonObject.optString(LIST_IMG));
        shareCodeDetailsEntity.setStatus(jsonObject.optInt(LIST_STATUS));
        shareCodeDetailsEntity.setError(jsonObject.optString(LIST_ERROR));
        // Each element has its own count, read as an int, and its own total, read as a long; both
        // are stored on the entity.
        shareCodeDetailsEntity.setCount(jsonObject.optInt(LIST_COUNT));
        shareCodeDetailsEntity.setTotal(jsonObject.optLong(LIST_TOTAL));

        return shareCodeDetailsEntity;
    }

    @Nullable
    @Override
    public BaseRsp<ShareCodeCreatedListRsp> convert(ResponseBody value) throws IOException {
        // Reading the body consumes it, and an IOException propagates to the caller.
        JSONObject jsonObject = safeCreateJsonObject(value.string());

        // If the body does not parse as an object, convert returns null instead of an envelope.
        if (jsonObject == null) {
            return null;
        }

        BaseRsp<ShareCodeCreatedListRsp> baseRsp = new BaseRsp<>();
        baseRsp.setCode(jsonObject.optInt("code", 0));
        baseRsp.setMessage(safeOptString(jsonObject, "message", ""));

        // No data, or data set to JSON null, returns code and message only.
        if (!jsonObject.has("data") || jsonObject.isNull("data")) {
            return baseRsp;
        }
        // data is read as text and parsed again, because optString serialises a nested object to
        // JSON text.
        JSONObject dataJsonObj = safeCreateJsonObject(safeOptString(jsonObject, "data", ""));
        if (dataJsonObj == null) {
            return baseRsp;
        }

        ShareCodeCreatedListRsp shareCodeCreatedListRsp = new ShareCodeCreatedListRsp();

        JSONArray jsonArray = null;
        try {
            // The list member is read back as JSON text and parsed; a JSONException from
            // safeCreateJsonArray is logged and leaves jsonArray null.
            jsonArray = safeCreateJsonArray(dataJsonObj.optString(LIST));
        } catch (JSONException e) {
            JCLog.e(TAG, "convert() e = " + e.toString());
        }
        // Without a parsed array, the response carries no data, so the list-level total is dropped
        // too.
        if (jsonArray == null) {
            return baseRsp;
        }
        for (int i = 0, len = jsonArray.length(); i < len; i++) {
            JSONObject itemJson = null;
            try {
                // An element that is not an object makes getJSONObject throw; it is logged and
                // skipped, so three elements with one bad one yield two entities.
                itemJson = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
                JCLog.e(TAG, "convert() e = " + e.toString());
            }
            if (itemJson != null) {
                ShareCodeDetailsEntity shareCodeDetailsEntity = parserUserShareCodeCreateListItemJson(itemJson);
                if (shareCodeDetailsEntity != null) {
                    // getShareCodeCreatedList() is used directly, so a new ShareCodeCreatedListRsp
                    // must already hold a non-null list.
                    shareCodeCreatedListRsp.getShareCodeCreatedList().add(shareCodeDetailsEntity);
                }
            }
        }
        // This is the data-level total (TOTAL), not any element's total, and it is kept regardless
        // of how many elements were skipped.
        shareCodeCreatedListRsp.setTotal(dataJsonObj.optInt(TOTAL));
        baseRsp.setData(shareCodeCreatedListRsp);
        return baseRsp;
    }
}
