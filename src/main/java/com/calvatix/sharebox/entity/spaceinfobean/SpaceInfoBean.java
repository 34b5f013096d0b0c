/*
 * Serializable response holder with code, rep, result, message and a SpaceInfoData payload, read
 * and written through plain accessors with no checks.
 */
package com.calvatix.sharebox.entity.spaceinfobean;

import java.io.Serializable;

public class SpaceInfoBean implements Serializable {

    public int getCode() {
        return code;
    }

    /**
     * Returns the stored reference, which is null if setData has not run.
     */
    public SpaceInfoData getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getRep() {
        return rep;
    }

    public int getResult() {
        return result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(SpaceInfoData data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRep(int rep) {
        this.rep = rep;
    }

    public void setResult(int result) {
        this.result = result;
    }

    int code;
    SpaceInfoData data;
    String message;
    int result;
    /**
     * The int fields default to 0, and data and message to null, until set.
     */
    int rep;

}
