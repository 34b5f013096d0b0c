/*
 * Response holding a status code, result, message and a ResultData payload whose getToken returns
 * the visit code.
 */
package com.calvatix.sharebox.entity;

import java.io.Serializable;

public class InvitationcodeEntity implements Serializable {

    /**
     * Fields are package-private, so code outside this package goes through the getters and
     * setters.
     */
    int code;
    int result;
    String message;
    ResultData data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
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

    public ResultData getData() {
        return data;
    }

    public void setData(ResultData data) {
        this.data = data;
    }
}
