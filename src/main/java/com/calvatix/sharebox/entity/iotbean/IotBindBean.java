/*
 * Response envelope with the same code, uri and message fields as IotBean, but its data is a
 * single IotItem rather than an IotData list.
 */
package com.calvatix.sharebox.entity.iotbean;

public class IotBindBean {
    int code;
    String  uri;
    String message;

    IotItem data;


    public int getCode() {
        return code;
    }

    public IotItem getData() {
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

    public void setData(IotItem data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
