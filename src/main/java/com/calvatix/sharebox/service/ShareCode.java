/*
 * Holds a share code with the box code it belongs to, read through two getters.
 */
package com.calvatix.sharebox.service;

public class ShareCode {
    String code;//提取码

    String boxCode;//boxCode

    public ShareCode(String code, String boxCode) {
        this.code = code;
        this.boxCode = boxCode;
    }

    public String getBoxCode() {
        return boxCode;
    }

    public String getCode() {
        return code;
    }
}
