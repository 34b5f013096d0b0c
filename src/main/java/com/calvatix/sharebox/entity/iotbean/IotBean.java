/*
 * Response envelope with a status code, uri and message, whose data field wraps an IotData list of
 * IotItem entries; all fields are set and read through plain accessors.
 */
package com.calvatix.sharebox.entity.iotbean;

public class IotBean {
    IotData data;
    int code;
    String  uri;
    String message;


    public int getCode() {
        return code;
    }

    public IotData getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getUri() {
        return uri;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(IotData data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
