/*
 * Serializable holder for one response, pairing request fields with a payload of any type T.
 */
package com.calvatix.framwork.module;

import java.io.Serializable;

public class ResponseData<T> implements Serializable {
    public String   reqNo;      // 请求编码
    public String   token;      // 令牌
    public String   device;     // 设备标识
    public long     requestId;  // 请求ID
    public String   uri;        // uri
    public T        data;       // 数据
}
