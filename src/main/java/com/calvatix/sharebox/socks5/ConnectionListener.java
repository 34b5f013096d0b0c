package com.calvatix.sharebox.socks5;

/**
 * Every callback passes the handler it is about, so one listener can tell several handlers apart.
 */
public interface ConnectionListener {

    /**
     * 设备连接错误
     *
     * @param webRtcHandler RTC连接句柄
     * @param errorCode     错误码
     */
    void onError(Socks5WebRtcHandler webRtcHandler, int errorCode);

    /**
     * 连接开启
     */
    void onOpen(Socks5WebRtcHandler webRtcHandler);

    /**
     * 连接关闭
     */
    void onClose(Socks5WebRtcHandler webRtcHandler);

    /**
     * 流量进度回调
     *
     * @param webRtcHandler RTC连接句柄
     * @param progress      进度
     */
    void onProgress(Socks5WebRtcHandler webRtcHandler, int progress);


    /**
     * 准备就绪
     */
    void onReady(Socks5WebRtcHandler webRtcHandler);


}
