/*
 * Adds three readings to the common payload, kept as the box's text with no parsing or unit
 * handling, so an absent reading stays null.
 */
package app.camera.model;

import java.io.Serializable;

/**
 * One sensor reading (temperature, humidity, light), kept as the text the box sends.
 */
public class SensorPayload extends BasePayload implements Serializable {
    private String temp;
    private String hum;
    private String light;

    public String getTemp() { return temp; }

    public void setTemp(String temp) { this.temp = temp; }

    public String getHum() { return hum; }

    public void setHum(String hum) { this.hum = hum; }

    public String getLight() { return light; }

    public void setLight(String light) { this.light = light; }

    @Override
    public String toString() {
        // Goes through getters because the inherited fields are private to BasePayload.
        return "SensorPayload{id=" + getId() + ", deviceId='" + getDeviceId() + "', time=" + getTime()
                + ", temp='" + temp + "', hum='" + hum + "', light='" + light + "'}";
    }
}
