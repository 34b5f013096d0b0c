/*
 * Reads the readings of one sensor from data.list and turns each element into a SensorPayload
 * through parserSensorDataJson. Unlike the list converter, it calls the throwing getJSONArray and
 * getJSONObject inside one try block. The first bad element therefore ends parsing, and the
 * readings gathered so far are returned.
 */
package com.calvatix.framwork.box.converters;

import app.camera.model.SensorPayload;

import com.calvatix.framwork.log.JCLog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns data.list of a sensor detail response into SensorPayload readings with time, temp, hum and
 * light only. id and deviceId are not set.
 */
public class BoxSensorDetailConverter extends BaseBoxConverter {
    private static final String TAG = "BoxSensorDetailConverter";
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
    private static final String PAYLOAD = "payload";
    private static final String PAYLOAD_TEMP = "temp";
    private static final String PAYLOAD_HUM = "hum";
    private static final String PAYLOAD_LIGHT = "light";
    private static final String PAYLOAD_TIME = "time";
    private static final String HUM_DATA = "humData";
    private static final String TEMP_DATA = "tempData";

    public BoxSensorDetailConverter(Gson gson) {
        super(gson);
    }

    /**
     * Copies time as a long and temp, hum and light as text; a missing key yields 0 or an empty
     * string rather than an error.
     */
    private SensorPayload parserSensorDataJson(JSONObject item) {
        JCLog.d(TAG, "SensorDetail parserSensorDataJson:item = " + item);
        if (item == null) {
            return null;
        }
        SensorPayload sensorPayload = new SensorPayload();
        sensorPayload.setTime(item.optLong(PAYLOAD_TIME));
        sensorPayload.setTemp(item.optString(PAYLOAD_TEMP));
        sensorPayload.setHum(item.optString(PAYLOAD_HUM));
        sensorPayload.setLight(item.optString(PAYLOAD_LIGHT));
        JCLog.d(TAG, "SensorDetail parserSensorDataJson:sensorPayload = " + sensorPayload);
        return sensorPayload;
    }

    @Nullable
    public List<SensorPayload> convert(JSONObject value) {
        JCLog.d(TAG, "deviceList convert:value = " + value);
        List<SensorPayload> dataList = new ArrayList<>();
        if (value == null) return dataList;
        JSONObject dataJson = safeOptJSONObject(value, "data");
        JCLog.d(TAG, "deviceList convert:dataJson = " + dataJson);
        // A null input or a missing data object returns the empty list before any array access.
        if (dataJson == null) return dataList;

        JSONArray listJson = null;
        try {
            // A missing or non-array list throws here, and the empty list is returned because the
            // catch only prints the trace.
            listJson = dataJson.getJSONArray("list");
            for (int i = 0; i < listJson.length(); i++) {
                // getJSONObject throws for a non-object element and breaks out of the loop, so for
                // [ {a}, 5, {b} ] only the first reading is kept. getJSONObject never returns
                // null, so the add below never receives null.
                SensorPayload sensorData = parserSensorDataJson(listJson.getJSONObject(i));
                dataList.add(sensorData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataList;
    }
}
