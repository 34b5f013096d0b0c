/*
 * Converts a sensor list response into SensorPayload objects: convert checks data and data.list
 * step by step, and parserListItemJson fills one payload per object element. Missing data or bad
 * elements give an empty or shorter list, never null.
 */
package com.calvatix.framwork.box.converters;

import app.camera.model.SensorPayload;

import com.calvatix.framwork.log.JCLog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads data.list into SensorPayload rows. temp, hum and light are kept as text, and id and time as
 * longs.
 */
public class BoxSensorDataListConverter extends BaseBoxConverter {
    private static final String TAG = "BoxSensorDataListConverter";
    private static final String ID = "id";
    private static final String DEVICEID = "deviceId";
    private static final String TIME = "time";
    private static final String TEMP = "temp";
    private static final String HUM = "hum";
    private static final String LIGHT = "light";

    public BoxSensorDataListConverter(Gson gson) {
        super(gson);
    }

    /**
     * The implicit super() call uses the base class's no-argument constructor; nothing in this
     * class reads gson, so conversion works the same with either constructor.
     */
    public BoxSensorDataListConverter() {
    }

    /**
     * Missing keys fall back to 0 for id and time and to an empty string for the text fields; null
     * input returns null, which convert filters out.
     */
    private SensorPayload parserListItemJson(JSONObject item) {
        JCLog.d(TAG, "parserListItemJson:item = " + item);
        if (item == null) {
            return null;
        }
        SensorPayload data = new SensorPayload();
        data.setId(item.optLong(ID));
        data.setDeviceId(item.optString(DEVICEID));
        data.setTime(item.optLong(TIME));
        data.setTemp(item.optString(TEMP));
        data.setHum(item.optString(HUM));
        data.setLight(item.optString(LIGHT));
        JCLog.d(TAG, "parserListItemJson:data = " + data);
        return data;
    }

    @NotNull
    public List<SensorPayload> convert(JSONObject value) {
        JCLog.d(TAG, "deviceList convert:value = " + value);
        List<SensorPayload> dataList = new ArrayList<>();
        if (value == null) return dataList;
        JSONObject dataJson = safeOptJSONObject(value, "data");
        if (dataJson == null) return dataList;
        JSONArray listJson = safeOptJSONArray(dataJson, "list");
        if (listJson == null || listJson.length() < 1) return dataList;
        JSONObject itemJson;
        int size = listJson.length();
        for (int i = 0; i < size; i++) {
            SensorPayload data = null;
            try {
                // A non-object element makes getJSONObject throw; the exception is logged, data
                // stays null and only that element is skipped, so a list of three with one bad
                // entry yields two payloads.
                itemJson = listJson.getJSONObject(i);
                if (itemJson == null) continue;
                data = parserListItemJson(itemJson);
            } catch (JSONException e) {
                JCLog.e(TAG, "convert() e = " + e.toString());
            }
            if (data != null) dataList.add(data);
        }
        return dataList;
    }
}
