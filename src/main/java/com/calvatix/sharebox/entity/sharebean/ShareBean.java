/*
 * Serializable holder for a response with code, resp, result, message and a ShareData payload,
 * exposed through plain getters and setters with no validation.
 */
package com.calvatix.sharebox.entity.sharebean;

import java.io.Serializable;

public class ShareBean implements Serializable {
    /**
     * Package-private like the other fields, so same-package code can bypass the accessors.
     */
    int resp;


    public int getCode() {
        return code;
    }

    public ShareData getData() {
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

    public void setData(ShareData data) {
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

    int code;
    /**
     * Null until setData is called; getData returns it as is.
     */
    ShareData data;
    String message;

    int result;

}
