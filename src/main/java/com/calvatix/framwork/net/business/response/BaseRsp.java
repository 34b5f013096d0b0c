/*
 * Generic envelope with an int code, a message and a data payload of type T, each exposed through
 * a getter and a setter.
 */
package com.calvatix.framwork.net.business.response;

import java.io.Serializable;

/**
 * 接口返回的通用结构 {code, message, data}，data 由各接口的 converter 解析成对应的 …Rsp。
 *
 * @param <T> data 的类型
 */
public class BaseRsp<T> implements Serializable {

    private int code;
    private String message;
    /**
     * Null until set; its concrete type is fixed by T at each use.
     */
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Prints data through its own toString, so a nested response shows its fields here, and a
        // missing one shows as null.
        return "BaseRsp{code=" + code + ", message=" + message + ", data=" + data + "}";
    }
}
