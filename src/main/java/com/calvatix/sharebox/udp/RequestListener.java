/*
 * Callbacks for a UDP request sent through UdpClient; UdpRequest calls onResponse or onTimeout,
 * each followed by onFinally.
 */
package com.calvatix.sharebox.udp;

import org.json.JSONObject;

public interface RequestListener {
    /**
     * 回复成功时调用
     * @param response  解析后的回复内容
     */
    void onResponse(JSONObject response);

    /**
     * 超时时调用
     */
    void onTimeout();

    /**
     * 回调函数发生之后的收尾操作，无论成功、超时都会调用一次
     */
    void onFinally();
}
