/*
 * Builds a BoxFileListInBucketRsp from a file-list response: the total comes from data.total, and
 * each object in data.list becomes a FileCommonBean appended to the response's own list. The
 * one-argument convert passes false, so localLastModify is read only when a caller uses the
 * two-argument form with true. A null input, data or list leaves an empty response, not null.
 */
package com.calvatix.framwork.box.converters;

import androidx.annotation.Nullable;

import com.calvatix.framwork.box.bean.response.BoxFileListInBucketRsp;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.entity.FileCommonBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoxFileListInBucketConvert extends BaseBoxConverter {
    private static final String TAG = "BoxFileListInBucketConvert";
    private static final String TOTLE = "total";
    private static final String LIST = "list";
    private static final String ITEMNAME = "name";
    private static final String ITEMPATH = "path";
    private static final String ITEMSIZE = "size";
    private static final String ITEMMD5 = "md5";
    private static final String ITEMMODIFYTIME = "modifytime";
    private static final String ITEMTYPE = "type";
    private static final String ITEMISFAV = "isfav";
    private static final String ITEMEXTTIME = "extTime";
    private static final String ISSHAREDFILE = "isSharedFile";
    private static final String ITLOCALLASTMODIFY = "localLastModify";

    @Nullable
    public BoxFileListInBucketRsp convert(JSONObject value) {
        return convert(value, false);
    }

    @Nullable
    public BoxFileListInBucketRsp convert(JSONObject value, boolean isBoxFileLoader) {
        BoxFileListInBucketRsp rsp = new BoxFileListInBucketRsp();
        if (value == null) return rsp;
        JSONObject dataJson = safeOptJSONObject(value, "data");
        if (dataJson == null) return rsp;
        // The total is stored before the list is checked, with 0 passed as the fallback, so a
        // response with a total but no list still reports that count.
        rsp.setTotal(safeOptInt(dataJson, TOTLE, 0));
        JSONArray listJson = safeOptJSONArray(dataJson, LIST);
        if (listJson == null || listJson.length() < 1)
            return rsp;
        ArrayList<FileCommonBean> list = rsp.getList();
        JSONObject itemJson = null;
        FileCommonBean bean = null;
        int size = listJson.length();
        for (int i = 0; i < size; i++) {
            itemJson = null;
            try {
                // Elements that are not objects throw here; itemJson stays null and the next check
                // skips them.
                itemJson = listJson.getJSONObject(i);
            } catch (JSONException e) {
                JCLog.e(TAG, "convert() e = " + e.toString());
            }
            if (itemJson == null) continue;
            bean = parserFileListItemJson(itemJson, isBoxFileLoader);
            if (bean != null) list.add(bean);
        }
        return rsp;
    }

    private FileCommonBean parserFileListItemJson(JSONObject item, boolean isBoxFileLoader) {
        JCLog.i(TAG, "parserFileListItemJson:item = " + item);
        if (item == null) {
            return null;
        }
        FileCommonBean bean = new FileCommonBean();
        String name = item.optString(ITEMNAME);
        bean.setName(name);
        // The full path joins the parent path and the name: path "/photos" and name "a.jpg" give
        // "/photos/a.jpg", and with no path key the result is "/a.jpg".
        String origPath = item.optString(ITEMPATH) + "/" + name;
        bean.setDisplayName(null);
        bean.setPath(origPath);
        bean.setSize(item.optLong(ITEMSIZE));
        bean.setMd5(item.optString(ITEMMD5));
        bean.setModifytime(item.optLong(ITEMMODIFYTIME));
        bean.setType(item.optString(ITEMTYPE));
        bean.setIsfav(item.optInt(ITEMISFAV));
        bean.setExtTime(item.optLong(ITEMEXTTIME));
        bean.setIsSharedFile(item.optInt(ISSHAREDFILE));
        // localLastModify is copied into the remote upload time only for the box file loader case;
        // otherwise this method does not set that field.
        if (isBoxFileLoader) {
            bean.setRemoteUploadModify(item.optLong(ITLOCALLASTMODIFY));
        }
        // Every entry is marked as a non-directory, and no key of the element is consulted for
        // this.
        bean.setIsDir(0);
        JCLog.i(TAG, "parserFileListItemJson:FileCommonBean = " + bean);
        return bean;
    }
}
