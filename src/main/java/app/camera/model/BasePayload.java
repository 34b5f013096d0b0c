package app.camera.model;

import java.io.Serializable;

/**
 * Common part of a device payload as the box reports it: its row id, the device it belongs to and
 * when it was recorded.
 */
public class BasePayload implements Serializable {
    private long id;
    private String deviceId;
    private long time;

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getDeviceId() { return deviceId; }

    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }

    public long getTime() { return time; }

    public void setTime(long time) { this.time = time; }
}
