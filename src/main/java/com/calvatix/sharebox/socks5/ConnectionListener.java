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
    void onNegotiationFailed(Socks5WebRtcHandler webRtcHandler, int errorCode);

    /**
     * 连接开启
     */
    void onStarted(Socks5WebRtcHandler webRtcHandler);

    /**
     * 连接关闭
     */
    void onClosed(Socks5WebRtcHandler webRtcHandler, int errorCode);

    /**
     * SOCKET 输入结束
     *
     * @param webRtcHandler RTC连接句柄
     */
    void onInputClosed(Socks5WebRtcHandler webRtcHandler);


    /**
     * 准备就绪
     */
    void onRelayStarted(Socks5WebRtcHandler webRtcHandler);


}
