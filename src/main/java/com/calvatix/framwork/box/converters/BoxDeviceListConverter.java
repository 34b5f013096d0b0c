/*
 * Turns a device-list response into DeviceInfo objects: convert walks data.list and hands each
 * element to parserDeviceDataListItemJson, which copies the fields one by one. Every call builds a
 * fresh list, and the class keeps no state between calls.
 */
package com.calvatix.framwork.box.converters;

import app.camera.model.DeviceInfo;

import com.calvatix.framwork.log.JCLog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoxDeviceListConverter extends BaseBoxConverter {
    private static final String TAG = "BoxDeviceListConverter";
    /**
     * Key names read from each element of data.list; when an element lacks a key, its setter gets
     * the org.json default: 0 for the number fields and an empty string for the text fields.
     */
    private static final String ID = "id";
    private static final String TYPE = "type";
    private static final String TYPENAME = "typeName";
    private static final String DEVICENAME = "deviceName";
    private static final String DEVICETYPE = "deviceType";
    private static final String REMARK = "remark";
    private static final String DEVICEPRODUCT = "deviceProduct";
    private static final String DEVICEMODEL = "deviceModel";
    private static final String DEVICEID = "deviceId";
    private static final String MACADDR = "macAddr";
    private static final String IPADDR = "ipAddr";
    private static final String ADDTIME = "addTime";

    public BoxDeviceListConverter(Gson gson) {
        super(gson);
    }

    /**
     * Maps one list element onto a new DeviceInfo, reading id and type as ints and addTime as a
     * long; a null input yields null, which convert drops.
     */
    private DeviceInfo parserDeviceDataListItemJson(JSONObject item) {
        JCLog.d(TAG, "deviceList parserDeviceDataListItemJson:item = " + item);
        if (item == null) {
            return null;
        }
        int type;
        DeviceInfo deviceData = new DeviceInfo();
        type = item.optInt(TYPE);
        deviceData.setId(item.optInt(ID));
        deviceData.setType(type);
        deviceData.setTypeName(item.optString(TYPENAME));
        deviceData.setDeviceName(item.optString(DEVICENAME));
        deviceData.setDeviceType(item.optString(DEVICETYPE));
        deviceData.setRemark(item.optString(REMARK));
        deviceData.setDeviceProduct(item.optString(DEVICEPRODUCT));
        deviceData.setDeviceModel(item.optString(DEVICEMODEL));
        deviceData.setDeviceId(item.optString(DEVICEID));
        deviceData.setMacAddr(item.optString(MACADDR));
        deviceData.setIpAddr(item.optString(IPADDR));
        deviceData.setAddTime(item.optLong(ADDTIME));
        JCLog.d(TAG, "deviceList parserDeviceDataListItemJson:deviceData = " + deviceData);
        return deviceData;
    }

    @NotNull
    public List<DeviceInfo> convert(JSONObject value) {
        JCLog.d(TAG, "deviceList convert:value = " + value);
        List<DeviceInfo> dataList = new ArrayList<>();
        if (value == null) return dataList;
        JSONObject dataJson = safeOptJSONObject(value, "data");
        if (dataJson == null) return dataList;
        JSONArray listJson = safeOptJSONArray(dataJson, "list");
        // An empty array returns here, and the checks above cover a null input, data or list, so
        // every path returns a list and none returns null.
        if (listJson == null || listJson.length() < 1) return dataList;
        JSONObject itemJson;
        int size = listJson.length();
        for (int i = 0; i < size; i++) {
            DeviceInfo deviceData = null;
            try {
                // getJSONObject throws for an element that is not an object, for example the 5 in
                // [ {...}, 5 ]; the catch logs it and deviceData stays null, so only that element
                // is skipped and the loop goes on.
                itemJson = listJson.getJSONObject(i);
                if (itemJson == null) continue;
                deviceData = parserDeviceDataListItemJson(itemJson);
            } catch (JSONException e) {
                JCLog.e(TAG, "convert() e = " + e.toString());
            }
            if (deviceData != null) dataList.add(deviceData);
        }
        return dataList;
    }
}
