package com.calvatix.sharebox.entity;

/**
 * The common part of every box reply: {"code", "message"}; code 0 is success.
 */
public class BoxBaseRsponse {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
