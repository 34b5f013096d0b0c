/*
 * Builds one DeviceInfo from the data object of a box reply. The common fields are copied with opt
 * readers, so absent keys become empty strings or zero; the payload is then read by device type, 1
 * filling a CameraPayload, 2 a SensorPayload, and any other type or a missing payload leaving
 * none. Every stage is logged, with password values in the JSON text masked first. convert returns
 * null when the reply or its data object is absent.
 */
package com.calvatix.framwork.box.converters;

import app.camera.model.CameraPayload;
import app.camera.model.DeviceInfo;
import app.camera.model.SensorPayload;

import com.calvatix.framwork.log.JCLog;
import com.google.gson.Gson;

import org.jetbrains.annotations.Nullable;

import org.json.JSONObject;

public class BoxDeviceConverter extends BaseBoxConverter {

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
    private static final String  ADDTIME = "addTime";
    private static final String ID = "id";

    //摄像头设备参数kv
    private static final String PAYLOAD = "payload";
    /**
     * Keys inside a camera payload (type 1); every one is read as a string.
     */
    private static final String PAYLOAD_CAMERA_RTSP_URLS = "rtspUrls";
    private static final String PAYLOAD_CAMERA_USERNAME = "userName";
    private static final String PAYLOAD_CAMERA_PASSWORD = "password";
    private static final String PAYLOAD_CAMERA_IPADDRESS = "ipAddress";
    private static final String PAYLOAD_CAMERA_SERVICEURL = "serviceUrl";
    private static final String PAYLOAD_CAMERA_UUID = "uuid";
    private static final String PAYLOAD_CAMERA_FIRMWAREVERSION = "firmwareVersion";
    private static final String PAYLOAD_CAMERA_MANUFACTURER = "manufacturer";
    private static final String PAYLOAD_CAMERA_SERIALNUMBER = "serialNumber";
    private static final String PAYLOAD_CAMERA_MEDIAURL = "mediaUrl";
    private static final String PAYLOAD_CAMERA_PTZURL = "ptzUrl";
    private static final String PAYLOAD_CAMERA_IMAGEURL = "imageUrl";
    private static final String PAYLOAD_CAMERA_EVENTURL = "eventUrl";
    private static final String PAYLOAD_CAMERA_ANALYTICSURL = "analyticsUrl";
    private static final String PAYLOAD_CAMERA_PROFILES = "profiles";
    private static final String PAYLOAD_CAMERA_IMAGESETTING = "imageSetting";
    //传感器设备参数kv
    private static final String PAYLOAD_TIME = "time";
    /**
     * Keys inside a sensor payload (type 2); the time key above is read by both payload kinds.
     */
    private static final String PAYLOAD_TEMP = "temp";
    private static final String PAYLOAD_HUM = "hum";
    private static final String PAYLOAD_LIGHT = "light";


    private final static String TAG = "BoxDeviceConverter";

    public BoxDeviceConverter(Gson gson) {
        super(gson);
    }

    // 日志中隐去摄像头密码
    private static String maskPassword(JSONObject json) {
        // A null object is logged as the word null, so callers may log before their own null
        // check.
        if (json == null) {
            return "null";
        }
        // The pattern matches "password":" then any run of escaped characters or characters that
        // are neither a quote nor a backslash, up to the closing quote; for {"password":"a\"b"}
        // the escaped \" is consumed as one unit, so the whole value becomes ***. It applies to
        // the full text, so a password nested in the payload is masked too, and it expects no
        // space around the colon, as JSONObject.toString writes it.
        return json.toString().replaceAll("\"password\":\"(\\\\.|[^\"\\\\])*\"", "\"password\":\"***\"");
    }

    /**
     * 解析单个设备的json数据
     */
    private DeviceInfo parserDeviceDataItemJson(JSONObject jsonObject) {
        // Logged before the null check, which maskPassword allows.
        JCLog.d(TAG,"device parserDeviceDataItemJson:item = " + maskPassword(jsonObject));
        if (jsonObject == null) {
            return null;
        }
        DeviceInfo deviceInfo = new DeviceInfo();
        // optInt gives 0 when type is missing or not numeric, which later falls to the default
        // branch and leaves no payload.
        int deviceType = jsonObject.optInt(TYPE);
        deviceInfo.setId(jsonObject.optInt(ID));
        deviceInfo.setType(deviceType);
        deviceInfo.setTypeName(jsonObject.optString(TYPENAME));
        deviceInfo.setDeviceName(jsonObject.optString(DEVICENAME));
        deviceInfo.setDeviceType(jsonObject.optString(DEVICETYPE));
        deviceInfo.setRemark(jsonObject.optString(REMARK));
        deviceInfo.setDeviceProduct(jsonObject.optString(DEVICEPRODUCT));
        deviceInfo.setDeviceModel(jsonObject.optString(DEVICEMODEL));
        deviceInfo.setDeviceId(jsonObject.optString(DEVICEID));
        deviceInfo.setMacAddr(jsonObject.optString(MACADDR));
        deviceInfo.setIpAddr(jsonObject.optString(IPADDR));
        deviceInfo.setAddTime(jsonObject.optLong(ADDTIME));

        //payload：type 1 为摄像头，type 2 为传感器
        JSONObject payload = jsonObject.optJSONObject(PAYLOAD);
        JCLog.d(TAG,"device parserDeviceDataItemJson:payload = " + maskPassword(payload));
        // This early return skips the final deviceData log.
        if(payload==null){
            deviceInfo.setPayload(null);
            return deviceInfo;
        }else{
            switch (deviceType) { //解析payload
                // The type read above picks the payload class: 1 is a camera.
                case 1: {
                    CameraPayload camera = new CameraPayload();
                    camera.setTime(payload.optLong(PAYLOAD_TIME));
                    // rtspUrls, profiles and imageSetting are read with optString, so an array or
                    // object value is stored as its JSON text.
                    camera.setRtspUrls(payload.optString(PAYLOAD_CAMERA_RTSP_URLS));
                    camera.setUserName(payload.optString(PAYLOAD_CAMERA_USERNAME));
                    // The password is copied unmasked into the bean; only the log lines mask it.
                    camera.setPassword(payload.optString(PAYLOAD_CAMERA_PASSWORD));
                    camera.setIpAddress(payload.optString(PAYLOAD_CAMERA_IPADDRESS));
                    camera.setServiceUrl(payload.optString(PAYLOAD_CAMERA_SERVICEURL));
                    camera.setUuid(payload.optString(PAYLOAD_CAMERA_UUID));
                    camera.setFirmwareVersion(payload.optString(PAYLOAD_CAMERA_FIRMWAREVERSION));
                    camera.setManufacturer(payload.optString(PAYLOAD_CAMERA_MANUFACTURER));
                    camera.setSerialNumber(payload.optString(PAYLOAD_CAMERA_SERIALNUMBER));
                    camera.setMediaUrl(payload.optString(PAYLOAD_CAMERA_MEDIAURL));
                    camera.setPtzUrl(payload.optString(PAYLOAD_CAMERA_PTZURL));
                    camera.setImageUrl(payload.optString(PAYLOAD_CAMERA_IMAGEURL));
                    camera.setEventUrl(payload.optString(PAYLOAD_CAMERA_EVENTURL));
                    camera.setAnalyticsUrl(payload.optString(PAYLOAD_CAMERA_ANALYTICSURL));
                    camera.setProfiles(payload.optString(PAYLOAD_CAMERA_PROFILES));
                    camera.setImageSetting(payload.optString(PAYLOAD_CAMERA_IMAGESETTING));
                    deviceInfo.setPayload(camera);
                    break;
                }
                // Type 2 is a sensor; temperature, humidity and light are kept as strings, not
                // numbers.
                case 2: {
                    SensorPayload sensor = new SensorPayload();
                    sensor.setTime(payload.optLong(PAYLOAD_TIME));
                    sensor.setTemp(payload.optString(PAYLOAD_TEMP));
                    sensor.setHum(payload.optString(PAYLOAD_HUM));
                    sensor.setLight(payload.optString(PAYLOAD_LIGHT));
                    deviceInfo.setPayload(sensor);
                    break;
                }
                // Any other type, 0 for a missing one included, gets no payload even when the
                // reply carries one.
                default:
                    deviceInfo.setPayload(null);
            }
        }
        JCLog.d(TAG,"device parserDeviceDataItemJson:deviceData = " + deviceInfo);

        return deviceInfo;
    }


    @Nullable
    public DeviceInfo convert(JSONObject jsonObject){
        JCLog.d(TAG, "deviceList convert:value = " + maskPassword(jsonObject));
        if (jsonObject == null) {
            return null;
        }

        //data ---->>>解析
        JSONObject dataJson = safeOptJSONObject(jsonObject, "data");
        JCLog.d(TAG, "deviceList convert:dataJson = " + maskPassword(dataJson));
        // safeOptJSONObject also gives null when data is JSON null or not an object.
        if (dataJson == null) {
            return null;
        }

        // The data object is parsed as one device directly; it is not treated as a list.
        DeviceInfo deviceInfo = parserDeviceDataItemJson(dataJson);

        return deviceInfo;
    }

}
