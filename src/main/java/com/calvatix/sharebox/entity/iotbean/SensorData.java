/*
 * Device and reading record for one sensor, carrying identity fields, temperature and humidity
 * histories and a current payload. Readings arrive either through the setters or through
 * fromReadings, which turns a list of payloads into one shared history and picks the newest
 * payload as current.
 */
package com.calvatix.sharebox.entity.iotbean;

import app.camera.model.SensorPayload;

import java.io.Serializable;
import java.util.List;

public class SensorData implements Serializable {
        int id;
        int type;
        String typeName;
        String deviceName;
        String deviceType;
        String remark;
        String deviceProduct;
        String deviceModel;
        String deviceId;
        String macAddr;
        String ipAddr; /* 设备IP地址 */
        long addTime;
        List<SensorDetail> tempData;
        List<SensorDetail> humData;
        /**
         * The current reading. fromReadings sets it to the newest payload, and it stays null until
         * something sets it.
         */
        SensorPayload payload;

    public long getAddTime() { return addTime; }

        public String getDeviceId() {
            return deviceId;
        }
        public String getDeviceModel() {
            return deviceModel;
        }
        public String getDeviceName() {
            return deviceName;
        }
        public String getDeviceProduct() { return deviceProduct; }
        public String getDeviceType() {
            return deviceType;
        }
        public List<SensorDetail> getHumData() { return humData; }
        public int getId() {
            return id;
        }
        public String getIpAddr() { return ipAddr; }
        public String getMacAddr() {
            return macAddr;
        }
        public SensorPayload getPayload() { return payload; }
        public String getRemark() {
            return remark;
        }
        public List<SensorDetail> getTempData() { return tempData; }
        public int getType() {
            return type;
        }
        public String getTypeName() { return typeName; }

    public void setAddTime(long addTime) { this.addTime = addTime; }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }
        public void setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
        }
        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }
        public void setDeviceProduct(String deviceProduct) {
            this.deviceProduct = deviceProduct;
        }
        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }
        public void setHumData(List<SensorDetail> humData) { this.humData = humData;}
        public void setId(int id) {
            this.id = id;
        }
        public void setIpAddr(String ipAddr) { this.ipAddr = ipAddr; }
        public void setMacAddr(String macAddr) {
            this.macAddr = macAddr;
        }
        public void setPayload(SensorPayload payload) {this.payload = payload;}
        public void setRemark(String remark) { this.remark = remark; }

        public void setTempData(List<SensorDetail> tempData) {this.tempData = tempData;}
        public void setType(int type) {
            this.type = type;
        }
        public void setTypeName(String typeName) { this.typeName = typeName; }

    /**
     * The detail of a sensor as the box's reading list gives it: every reading is a point of both the
     * temperature and the humidity history, and the latest one is the current payload.
     */
    public static SensorData fromReadings(List<SensorPayload> readings) {
        // The identity fields stay at their defaults: id and type are 0, the strings are null and
        // addTime is 0. Only the two histories and the payload are filled.
        SensorData data = new SensorData();
        data.tempData = new java.util.ArrayList<>();
        // Points are added in the order of the input list, not sorted by time. A null list throws
        // NullPointerException here, and an empty one leaves both histories empty and the payload
        // null.
        for (SensorPayload reading : readings) {
            data.tempData.add(new SensorDetail(reading.getTemp(), reading.getHum(), reading.getTime()));
            // Keeps the reading with the largest time, and the strict greater-than means a tie
            // keeps the earlier reading. For times 5, 9, 7 the payload ends as the reading at 9,
            // since 7 does not beat it.
            if (data.payload == null || reading.getTime() > data.payload.getTime()) {
                data.payload = reading;
            }
        }
        // A separate list holding the same SensorDetail objects. Adding to or removing from one
        // history leaves the other unchanged, while both still refer to the same points.
        data.humData = new java.util.ArrayList<>(data.tempData);
        return data;
    }

    /**
     * Prints every field, including the full histories and the payload, so the output grows with
     * the number of readings.
     */
    @Override
        public String toString() {
            return "SensorData{" +
                    "id=" + id +
                    ", type=" + type +
                    ", typeName='" + typeName + '\'' +
                    ", deviceName='" + deviceName + '\'' +
                    ", deviceType='" + deviceType + '\'' +
                    ", remark='" + remark + '\'' +
                    ", deviceProduct='" + deviceProduct + '\'' +
                    ", deviceModel='" + deviceModel + '\'' +
                    ", deviceId='" + deviceId + '\'' +
                    ", macAddr='" + macAddr + '\'' +
                    ", ipAddr='" + ipAddr + '\'' +
                    ", addTime='" + addTime + '\'' +
                    ", tempData=" + tempData +
                    ", humData=" + humData +
                    ", payload=" + payload +
                    '}';
            }


    }
