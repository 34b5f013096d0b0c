/*
 * Serializable holder for five string values named hum, power, temp, record and url. Values are
 * stored exactly as set, with no parsing or checks, so any numeric reading stays text for the
 * caller to convert.
 */
package com.calvatix.sharebox.entity.iotbean;

import java.io.Serializable;

public class IotPayload implements Serializable {
    String hum;
    String power;
    String temp;
    String record;
    String url;


    public String getHum() {
        return hum;
    }

    public String getPower() {
        return power;
    }

    public String getRecord() {
        return record;
    }

    public String getTemp() {
        return temp;
    }

    public String getUrl() {
        return url;
    }

    public void setHum(String hum) {
        this.hum = hum;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public void setUrl(String url) {
        this.url = url;
    }


}
