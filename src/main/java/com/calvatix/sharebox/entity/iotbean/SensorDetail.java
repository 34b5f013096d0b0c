package com.calvatix.sharebox.entity.iotbean;

import java.io.Serializable;

/**
 * One sensor reading: temperature and humidity as reported (strings) and its time in epoch
 * milliseconds.
 */
public class SensorDetail implements Serializable {
    String temp;
    String hum;
    long time;

    public SensorDetail() {
    }

    public SensorDetail(String temp, String hum, long time) {
        this.temp = temp;
        this.hum = hum;
        this.time = time;
    }

    public String getTemp() {
        return temp;
    }

    public String getHum() {
        return hum;
    }

    public long getTime() {
        return time;
    }
}
