/*
 * Turns the album list in a box reply, found at data.list, into CustomScanDirBean entries. convert
 * walks the array and hands each object element to parserBucketListItemJson, skipping elements
 * that are not objects. For each item the display name comes from a FileCategory: fixed share,
 * file-root and collect paths pick their constant, any other item is looked up by its name as an
 * enum constant, and when that lookup fails the raw name from the reply is shown. The list
 * returned is never null and stays empty when the reply, data or list is missing.
 */
package com.calvatix.framwork.box.converters;

import androidx.annotation.Nullable;

import com.calvatix.framwork.file.CustomScanDirEntity;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.Constants.FileCategory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoxBucketListConvert extends BaseBoxConverter {

    private static final String COUNT = "count";
    private static final String NAME = "name";
    private static final String MODIFYTIME = "modifytime";
    private static final String PATH = "path";
    private static final String SAMPLE = "sample";

    private final static String TAG = "BoxBucketListConvert";

    /**
     * No Gson is passed, which is fine because this converter reads only through org.json.
     */
    public BoxBucketListConvert() {
        super();
    }


    /**
     * 解析相册列表中的item的json数据
     */
    private CustomScanDirEntity.CustomScanDirBean parserBucketListItemJson(JSONObject itemJsonObject) {
        JCLog.i(TAG, "parserBucketListItemJson:item = " + itemJsonObject);
        if (itemJsonObject == null) {
            return null;
        }
        // opt readers give "" for a missing name or path and 0 for a missing count or time, so an
        // item with no fields still produces a bean.
        String name = itemJsonObject.optString(NAME);
        String path = itemJsonObject.optString(PATH);
        int count = itemJsonObject.optInt(COUNT);
        long lastModify = itemJsonObject.optLong(MODIFYTIME);

        FileCategory category;
        String showName;
        try {
            // Each fixed category is reached through its bare root or its .ext and .inner forms;
            // for example path "/file/.ext" gives BOX_FILE_ROOT and its showName, whatever the
            // item's name says.
            if ("/share".equals(path) || "/share/.ext".equals(path) || "/share/.inner".equals(path)) {
                category = FileCategory.BOX_SHARED_SPACE;
            } else if ("/file".equals(path) || "/file/.ext".equals(path) || "/file/.inner".equals(path)) {
                category = FileCategory.BOX_FILE_ROOT;
            } else if ("/file/我的收集".equals(path) || "/file/.ext/我的收集".equals(path) || "/file/.inner/我的收集".equals(path)) {
                category = FileCategory.BOX_COLLECT;
            } else {
                // valueOf matches the enum constant name exactly, so a name such as "Photos" with
                // no constant of that spelling throws and lands in the catch.
                category = FileCategory.valueOf(name);//有可能抛出异常
            }
            showName = category.showName;
        } catch (Exception e) {
            // When no category matches, the item keeps the name the box sent as its shown name.
            showName = name;//直接服务器返回的名称
        }

        String sample = itemJsonObject.optString(SAMPLE);

        CustomScanDirEntity.CustomScanDirBean customScanDirBean
                = new CustomScanDirEntity.CustomScanDirBean(name, showName, path, count, lastModify);
        // The sample value from the reply becomes the album's icon path.
        customScanDirBean.iconPath = sample;

        JCLog.i(TAG, "parserBucketListItemJson:customScanDirBean = " + customScanDirBean);
        return customScanDirBean;
    }


    @Nullable
    public List<CustomScanDirEntity.CustomScanDirBean> convert(JSONObject jsonObject) {

        // Returned on every early exit too, so callers get an empty list rather than null.
        List<CustomScanDirEntity.CustomScanDirBean> resultList = new ArrayList<>();

        if (jsonObject == null) {
            return resultList;
        }

        //data -> list --->>>解析
        JSONObject dataJsonObj = safeOptJSONObject(jsonObject, "data");
        if (dataJsonObj == null) {
            return resultList;
        }

        JSONArray jsonArray = safeOptJSONArray(dataJsonObj, "list");
        // An empty array returns the empty list without entering the loop.
        if (jsonArray == null || jsonArray.length() < 1) {
            return resultList;
        }

        int size = jsonArray.length();
        JSONObject item = null;

        for (int i = 0; i < size; i++) {
            // Reset each pass, because if getJSONObject throws the assignment never happens and
            // the previous element would otherwise be added again.
            item = null;
            try {
                item = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
                JCLog.e(TAG, "convert() e = " + e.toString());
            }

            if (item == null) {
                continue;
            }

            CustomScanDirEntity.CustomScanDirBean customScanDirBean = parserBucketListItemJson(item);
            if (customScanDirBean != null) {
                resultList.add(customScanDirBean);
            }
        }
        return resultList;
    }

}
