/*
 * Serializable response holder with code, resp, result, message and a Sharelist_Data payload, set
 * and read through plain accessors that neither validate nor copy values.
 */
package com.calvatix.sharebox.entity.sharelistbean;

import java.io.Serializable;

public class Sharelist_Bean implements Serializable {

    public int getCode() {
        return code;
    }

    public Sharelist_Data getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getResp() {
        return resp;
    }

    public int getResult() {
        return result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(Sharelist_Data data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResp(int resp) {
        this.resp = resp;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /**
     * The int fields stay 0, and data and message stay null, until their setters run.
     */
    int code;
    Sharelist_Data data;
    String message;
    int resp;
    int result;

}
