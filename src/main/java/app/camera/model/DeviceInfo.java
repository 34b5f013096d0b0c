/*
 * Holds one device and its latest payload as a mutable Serializable bean; its only logic is the
 * display-name fallback and the debug text. Since it travels as a Serializable extra, everything
 * it references, payload included, has to be Serializable too.
 */
package app.camera.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * An IoT device bound to the box (type 1 camera, type 2 sensor) with its latest payload.
 * Handed between screens as the Serializable extra "item".
 */
public class DeviceInfo implements Serializable {
    /**
     * An int, while BasePayload keeps its own id as a long; the two are separate values.
     */
    private int id;
    /**
     * Stored as given; nothing here checks it against typeName or the payload's class.
     */
    private int type;
    private String typeName;
    private String deviceName;
    private String deviceType;
    private String remark;
    private String deviceProduct;
    private String deviceModel;
    private String deviceId;
    private String macAddr;
    private String ipAddr;
    private long addTime;
    /**
     * Declared as the base type, so a SensorPayload can be stored here; reaching temp, hum or
     * light needs a cast.
     */
    private BasePayload payload;

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public int getType() { return type; }

    public void setType(int type) { this.type = type; }

    public String getTypeName() { return typeName; }

    public void setTypeName(String typeName) { this.typeName = typeName; }

    public String getDeviceName() { return deviceName; }

    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }

    public String getDeviceType() { return deviceType; }

    public void setDeviceType(String deviceType) { this.deviceType = deviceType; }

    public String getRemark() { return remark; }

    public void setRemark(String remark) { this.remark = remark; }

    public String getDeviceProduct() { return deviceProduct; }

    public void setDeviceProduct(String deviceProduct) { this.deviceProduct = deviceProduct; }

    public String getDeviceModel() { return deviceModel; }

    public void setDeviceModel(String deviceModel) { this.deviceModel = deviceModel; }

    public String getDeviceId() { return deviceId; }

    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }

    public String getMacAddr() { return macAddr; }

    public void setMacAddr(String macAddr) { this.macAddr = macAddr; }

    public String getIpAddr() { return ipAddr; }

    public void setIpAddr(String ipAddr) { this.ipAddr = ipAddr; }

    public long getAddTime() { return addTime; }

    public void setAddTime(long addTime) { this.addTime = addTime; }

    public BasePayload getPayload() { return payload; }

    public void setPayload(BasePayload payload) { this.payload = payload; }

    /** Maker shown in lists: the product name, else the device name. */
    public String getDisplayName() {
        // TextUtils.isEmpty treats null and "" alike: deviceProduct "" with deviceName "Cam" gives
        // "Cam", and if both are null the result is null.
        return TextUtils.isEmpty(deviceProduct) ? deviceName : deviceProduct;
    }

    @Override
    public String toString() {
        // Leaves out macAddr and ipAddr; the payload prints through its own toString, so a
        // SensorPayload shows its readings.
        return "DeviceInfo{id=" + id + ", type=" + type + ", typeName='" + typeName + "', deviceName='" + deviceName
                + "', deviceType='" + deviceType + "', remark='" + remark + "', deviceProduct='" + deviceProduct
                + "', deviceModel='" + deviceModel + "', deviceId='" + deviceId + "', addTime=" + addTime
                + ", payload=" + payload + "}";
    }
}
