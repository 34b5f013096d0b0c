/*
 * Parses a share-code detail reply into a BaseRsp that holds a ShareCodeDetailsRsp. The response
 * pairs one ShareCodeDetailsEntity, built from the data object's top-level fields, with
 * ShareFileEntity items built from data's list array. convert fills the header entity and attaches
 * it before reading the list, so a missing or unparsable list still returns the header. Each array
 * element goes through parserBoxEntityListItemJson, and elements that are not objects are logged
 * and skipped.
 */
package com.calvatix.framwork.net.business.converters;

import androidx.annotation.Nullable;

import com.calvatix.framwork.bean.ShareCodeDetailsEntity;
import com.calvatix.framwork.bean.ShareFileEntity;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.ShareCodeDetailsRsp;
import com.calvatix.framwork.net.okhttp.converter.AbstractResponseConverter;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareCodeDetailsConverter extends AbstractResponseConverter<BaseRsp<ShareCodeDetailsRsp>> {

    private static final String TAG = "UserShareCodeDetailsConverter";
    /**
     * Keys read from the data object itself and mapped onto the header entity; an absent key
     * becomes 0 or an empty string.
     */
    private static final String ID = "id";
    private static final String BOXCODE = "boxCode";
    private static final String BOXSN = "boxSn";
    private static final String SHARECODE = "shareCode";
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
    private static final String STATUS = "status";
    private static final String ERROR = "error";
    private static final String COUNT = "count";
    private static final String TOTAL = "total";

    /**
     * Keys read from each element of data's list array and mapped onto a ShareFileEntity.
     */
    private static final String LIST = "list";
    private static final String LIST_NAME = "name";
    private static final String LIST_ICON = "icon";
    private static final String LIST_PATH = "path";
    private static final String LIST_LENGTH = "length";
    private static final String LIST_MD5 = "md5";
    private static final String LIST_EXIFTIME = "exifTime";
    private static final String LIST_LASTMODIFY = "lastModify";
    private static final String LIST_ISDIR = "isDir";

    public ShareCodeDetailsConverter(Gson gson) {
        super(gson);
    }

    /**
     * Builds one file entry from a list element and returns null only for a null argument, which
     * convert does not pass because it checks itemJson first.
     */
    private ShareFileEntity parserBoxEntityListItemJson(JSONObject jsonObject){

        if(jsonObject == null){
            return null;
        }

        ShareFileEntity shareFileEntity = new ShareFileEntity();
        shareFileEntity.setName(jsonObject.optString(LIST_NAME));
        shareFileEntity.setIcon(jsonObject.optString(LIST_ICON));
        shareFileEntity.setPath(jsonObject.optString(LIST_PATH));
        // length, exifTime and lastModify are read as longs and become 0 when absent.
        shareFileEntity.setLength(jsonObject.optLong(LIST_LENGTH));
        shareFileEntity.setMd5(jsonObject.optString(LIST_MD5));
        shareFileEntity.setExifTime(jsonObject.optLong(LIST_EXIFTIME));
        shareFileEntity.setLastModify(jsonObject.optLong(LIST_LASTMODIFY));
        // isDir is read with optInt, so only a numeric value (or numeric string) gives a non-zero
        // flag; anything else gives 0.
        shareFileEntity.setDir(jsonObject.optInt(LIST_ISDIR));

        return shareFileEntity;
    }

    @Nullable
    @Override
    public BaseRsp<ShareCodeDetailsRsp> convert(ResponseBody value) throws IOException {
        // Reading the body consumes it; an IOException propagates, and a body that does not parse
        // as an object returns null below.
        JSONObject jsonObject = safeCreateJsonObject(value.string());

        if (jsonObject == null) {
            return null;
        }

        BaseRsp<ShareCodeDetailsRsp> baseRsp = new BaseRsp<>();
        baseRsp.setCode(jsonObject.optInt("code", 0));
        baseRsp.setMessage(safeOptString(jsonObject, "message", ""));

        // With no data, or data set to JSON null, neither the header nor the file list is built,
        // and only code and message are returned.
        if (!jsonObject.has("data") || jsonObject.isNull("data")) {
            return baseRsp;
        }
        // data is read as text and parsed again, because optString turns a nested object into its
        // JSON text.
        JSONObject dataJsonObj = safeCreateJsonObject(safeOptString(jsonObject, "data", ""));
        if (dataJsonObj == null) {
            return baseRsp;
        }

        ShareCodeDetailsRsp shareCodeDetailsRsp = new ShareCodeDetailsRsp();
        ShareCodeDetailsEntity shareCodeDetailsEntity = new ShareCodeDetailsEntity();
        // Header fields come straight from data; count is read as an int and total as a long.
        shareCodeDetailsEntity.setId(dataJsonObj.optLong(ID));
        shareCodeDetailsEntity.setBoxCode(dataJsonObj.optString(BOXCODE));
        shareCodeDetailsEntity.setBoxSn(dataJsonObj.optString(BOXSN));
        shareCodeDetailsEntity.setShareCode(dataJsonObj.optString(SHARECODE));
        shareCodeDetailsEntity.setCreatedAt(dataJsonObj.optLong(CREATEDAT));
        shareCodeDetailsEntity.setExpireAt(dataJsonObj.optLong(EXPIREAT));
        shareCodeDetailsEntity.setCreatorId(dataJsonObj.optLong(CREATORID));
        shareCodeDetailsEntity.setCreatorName(dataJsonObj.optString(CREATORNAME));
        shareCodeDetailsEntity.setCreatorPhone(dataJsonObj.optString(CREATORPHONE));
        shareCodeDetailsEntity.setCreatorImg(dataJsonObj.optString(CREATORIMG));
        shareCodeDetailsEntity.setUrl(dataJsonObj.optString(URL));
        shareCodeDetailsEntity.setTitle(dataJsonObj.optString(TITLE));
        shareCodeDetailsEntity.setDesc(dataJsonObj.optString(DESC));
        shareCodeDetailsEntity.setImg(dataJsonObj.optString(IMG));
        shareCodeDetailsEntity.setStatus(dataJsonObj.optInt(STATUS));
        shareCodeDetailsEntity.setError(dataJsonObj.optString(ERROR));
        shareCodeDetailsEntity.setCount(dataJsonObj.optInt(COUNT));
        shareCodeDetailsEntity.setTotal(dataJsonObj.optLong(TOTAL));

        // The header is attached before list parsing, so both exits below still return it.
        shareCodeDetailsRsp.setShareCodeDetailsEntity(shareCodeDetailsEntity);

        JSONArray jsonArray = null;
        try {
            // The list member is read back as JSON text and parsed; a JSONException from
            // safeCreateJsonArray is logged and leaves jsonArray null.
            jsonArray = safeCreateJsonArray(dataJsonObj.optString(LIST));
        } catch (JSONException e) {
            JCLog.e(TAG, "convert() e = " + e.toString());
        }
        // A missing or unparsable list still sets data, so the reply keeps its header with an
        // empty file list.
        if (jsonArray == null) {
            baseRsp.setData(shareCodeDetailsRsp);
            return baseRsp;
        }
        for (int i = 0, len = jsonArray.length(); i < len; i++) {
            JSONObject itemJson = null;
            try {
                // A non-object element makes getJSONObject throw; it is logged and skipped, and
                // the remaining elements are still read.
                itemJson = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
                JCLog.e(TAG, "convert() e = " + e.toString());
            }
            if (itemJson != null) {
                ShareFileEntity shareFileEntity = parserBoxEntityListItemJson(itemJson);
                if (shareFileEntity != null) {
                    // getList() is used directly, so a new ShareCodeDetailsRsp must already hold a
                    // non-null list.
                    shareCodeDetailsRsp.getList().add(shareFileEntity);
                }
            }
        }

        // The normal path sets data here after every object element has been added in array order.
        baseRsp.setData(shareCodeDetailsRsp);
        return baseRsp;
    }
}
