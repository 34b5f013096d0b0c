/*
 * Builds a StorageList from data.extend, data.inner and data.portables, each described by
 * parserStorageInfoJson, which in turn fills its roots through parserRootPathJson. convert returns
 * a non-null StorageList for every input. It stops early with a bare StorageList when the input or
 * data is null.
 */
package com.calvatix.framwork.box.converters;

import androidx.annotation.NonNull;

import com.calvatix.framwork.box.bean.RootPath;
import com.calvatix.framwork.box.bean.StorageInfo;
import com.calvatix.framwork.box.bean.StorageList;
import com.calvatix.framwork.log.JCLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoxStorageListConvert extends BaseBoxConverter {

    private static final String TAG = "BoxStorageListConvert";
    private static final String INNER = "inner";
    private static final String EXTEND = "extend";
    private static final String PORTABLES = "portables";
    private static final String DISPLAYNAME = "displayName";
    private static final String LOGICNAME = "logicName";
    private static final String FREESPACE = "freeSpace";
    private static final String TOTALSPACE = "totalSpace";
    private static final String UUID = "uuid";
    private static final String ROOTS = "roots";

    private static final String APP = "app";
    private static final String PATH = "path";
    private static final String URI = "uri";

    /**
     * Copies app, path and uri of one root as text, with an empty string for a missing key; null
     * input gives null.
     */
    private RootPath parserRootPathJson(JSONObject item) {
        JCLog.d(TAG, "parserRootPathJson:item = " + item);
        if (item == null) {
            return null;
        }
        RootPath rootPath = new RootPath();
        rootPath.setApp(item.optString(APP));
        rootPath.setPath(item.optString(PATH));
        rootPath.setUri(item.optString(URI));
        JCLog.d(TAG, "parserRootPathJson:RootPath = " + rootPath);
        return rootPath;
    }

    private StorageInfo parserStorageInfoJson(JSONObject item) {
        JCLog.d(TAG, "parserStorageInfoJson:item = " + item);
        if (item == null) {
            return null;
        }
        StorageInfo storageInfo = new StorageInfo();
        storageInfo.setDisplayName(item.optString(DISPLAYNAME));
        storageInfo.setLogicName(item.optString(LOGICNAME));
        storageInfo.setFreeSpace(item.optLong(FREESPACE));
        storageInfo.setTotalSpace(item.optLong(TOTALSPACE));
        storageInfo.setUuid(item.optString(UUID));
        JSONArray rootsJsonArr = item.optJSONArray(ROOTS);
        List<RootPath> roots = new ArrayList<>();
        // A missing roots array skips the loop, so every StorageInfo gets a list that is empty
        // when there are no roots; a non-object entry throws, is printed and is left out.
        for (int i = 0; rootsJsonArr != null && i < rootsJsonArr.length(); i++) {
            try {
                roots.add(parserRootPathJson(rootsJsonArr.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        storageInfo.setRoots(roots);
        JCLog.d(TAG, "parserStorageInfoJson:StorageInfo = " + storageInfo);
        return storageInfo;
    }

    @NonNull
    public StorageList convert(JSONObject value) {
        JCLog.d(TAG, "convert:value = " + value);
        StorageList storageList = new StorageList();
        if (value == null) return storageList;
        JSONObject dataJson = safeOptJSONObject(value, "data");
        if (dataJson == null) return storageList;
        // When the lookup for extend or inner yields null, parserStorageInfoJson returns null and
        // that field is set to null.
        storageList.setExtend(parserStorageInfoJson(safeOptJSONObject(dataJson, EXTEND)));
        storageList.setInner(parserStorageInfoJson(safeOptJSONObject(dataJson, INNER)));
        JSONArray array = safeOptJSONArray(dataJson, PORTABLES);
        // portables stays null until the first object element is parsed, so an absent array, an
        // empty array or one with no objects sets null rather than an empty list.
        List<StorageInfo> portables = null;
        for (int i = 0; array != null && i < array.length(); i++) {
            // optJSONObject returns null for entries that are not objects, and the check below
            // skips them without an exception.
            JSONObject jsonObject = array.optJSONObject(i);
            if (jsonObject != null) {
                StorageInfo storageInfo = parserStorageInfoJson(jsonObject);
                if (storageInfo != null) {
                    if (portables == null) portables = new ArrayList<>();
                    portables.add(storageInfo);
                }
            }
        }
        storageList.setPortables(portables);
        JCLog.d(TAG, "convert:StorageList = " + storageList);
        return storageList;
    }
}
