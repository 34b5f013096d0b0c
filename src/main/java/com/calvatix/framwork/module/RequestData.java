package com.calvatix.framwork.module;

import java.util.Map;

/**
 * 长连接（WebSocket / 蓝牙）上的一条消息：{uri, reqNo, token, payload}，用 Gson 收发。
 */
public class RequestData {

    public String uri;
    public String reqNo;
    public String token;
    public Map<String, String> payload;
}
