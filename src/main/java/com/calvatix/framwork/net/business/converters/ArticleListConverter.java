/*
 * Turns an article-list response body into a BaseRsp holding an ArticleListRsp. convert takes code
 * and message from the top level. It then parses the data value and its list value again as JSON
 * and maps each object element to an ArticleEntity through parserArticleEntityListItemJson. A
 * top-level parse failure gives null, while problems inside data give a response with no items
 * added instead of a failure.
 */
package com.calvatix.framwork.net.business.converters;

import androidx.annotation.Nullable;

import com.calvatix.framwork.bean.ArticleEntity;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.business.response.ArticleListRsp;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.okhttp.converter.AbstractResponseConverter;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章列表接口返回
 */

public class ArticleListConverter extends AbstractResponseConverter<BaseRsp<ArticleListRsp>> {

    private static final String TAG = "ArticleListConverter";

    public ArticleListConverter(Gson gson) {
        super(gson);
    }


    private static final String LIST = "list";
    private static final String ID = "id";
    private static final String TITLE = "title";
    private static final String DESC = "desc";
    private static final String URL = "url";
    private static final String TIME = "time";
    private static final String IMG = "img";
    private static final String CANSHARE = "canshare";
    private static final String SHAREURL = "shareUrl";

    /**
     * 解析文章列表项
     */
    @SuppressWarnings("all")
    private ArticleEntity parserArticleEntityListItemJson(JSONObject jsonObject) {
        // convert never passes null, but this check makes a null input return null instead of
        // throwing.
        if (jsonObject == null) {
            return null;
        }

        ArticleEntity entity = new ArticleEntity();
        // Absent or non-numeric fields fall back to the org.json defaults: 0 for id, time and
        // canshare, and an empty string for the text fields; a numeric string such as "42" is
        // coerced to 42.
        entity.setId(jsonObject.optLong(ID));
        entity.setTitle(jsonObject.optString(TITLE));
        entity.setDesc(jsonObject.optString(DESC));
        entity.setUrl(jsonObject.optString(URL));
        entity.setTime(jsonObject.optLong(TIME));
        entity.setImg(jsonObject.optString(IMG));
        entity.setCanshare(jsonObject.optInt(CANSHARE));
        entity.setShareUrl(jsonObject.optString(SHAREURL));

        return entity;
    }

    @Nullable
    @Override
    public BaseRsp<ArticleListRsp> convert(ResponseBody value) throws IOException {
        // string() reads the whole body, so it cannot be read again; a null parse result ends
        // conversion with null.
        final JSONObject jsonObject = safeCreateJsonObject(value.string());
        if (jsonObject == null) {
            return null;
        }

        BaseRsp<ArticleListRsp> rsp = new BaseRsp<>();
        // A missing code reads as 0, and a missing message as an empty string.
        rsp.setCode(jsonObject.optInt("code", 0));
        rsp.setMessage(safeOptString(jsonObject, "message", ""));

        // When data is absent or JSON null, the response carries only code and message, and data
        // is never set.
        if (jsonObject.has("data") && !jsonObject.isNull("data")) {
            // data is read through safeOptString and parsed again, so the object is rebuilt from
            // its text before the list is read.
            final JSONObject dataJson = safeCreateJsonObject(safeOptString(jsonObject, "data", ""));

            ArticleListRsp articleListRsp = new ArticleListRsp();
            JSONArray listNode = null;
            //列表节点
            try {
                // optString turns the list value into text first; the parsed array is then walked
                // element by element.
                listNode = dataJson == null ? null : safeCreateJsonArray(dataJson.optString(LIST));
            } catch (JSONException e) {
                JCLog.e(TAG, "convert() e = " + e.toString());
            }
            // Data that is present but has no usable list still yields a data object, just with no
            // items added.
            if (listNode == null) {
                rsp.setData(articleListRsp);
                return rsp;
            }

            for (int i = 0, length = listNode.length(); i < length; i++) {
                JSONObject jsonItemObject = null;
                try {
                    // Elements that are not objects throw here and are logged and skipped, so a
                    // list like [{...}, 5, {...}] yields two entities.
                    jsonItemObject = listNode.getJSONObject(i);
                } catch (JSONException e) {
                    JCLog.e(TAG, "convert() e = " + e.toString());
                }
                if (jsonItemObject == null) {
                    continue;
                }
                ArticleEntity entity = parserArticleEntityListItemJson(jsonItemObject);
                if (entity != null) {
                    articleListRsp.getList().add(entity);
                }
            }

            rsp.setData(articleListRsp);

        }

        return rsp;
    }
}
