/*
 * Wraps an OpenData payload with a result number and message; code is a String here, while the
 * other response classes in this package use an int.
 */
package com.calvatix.sharebox.entity;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class OpenEntity implements Serializable {

    public String code;
    public int result;
    public String message;
    public OpenData data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public OpenData getData() {
        return data;
    }

    public void setData(OpenData data) {
        this.data = data;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @NonNull
    @Override
    public String toString() {
        // The payload is printed through OpenData.toString, which shows its raw fields.
        return "OpenEntity{" +
                "result=" + result +
                ", code='" + code + '\'' +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
