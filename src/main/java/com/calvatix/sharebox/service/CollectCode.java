/*
 * Holds a collect code together with its box code and auth value, read through getters; the
 * two-argument constructor stores an empty string as auth instead of leaving it null.
 */
package com.calvatix.sharebox.service;

public class CollectCode {
    String code;//提取码

    String boxCode;

    String auth;//提取码密码

    public CollectCode(String code, String boxCode, String auth) {
        this.code = code;
        this.boxCode = boxCode;
        this.auth = auth;
    }

    public CollectCode(String code, String boxCode) {
        this.code = code;
        this.boxCode = boxCode;
        this.auth = "";
    }

    public String getAuth() {
        return auth;
    }

    public String getBoxCode() {
        return boxCode;
    }

    public String getCode() {
        return code;
    }
}
