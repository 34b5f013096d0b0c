/*
 * Base for one discovery mechanism: a subclass implements startDiscover and reports each full
 * service list through onServiceListChanged, which forwards the list with itself as the source.
 */
package com.calvatix.framwork.discovery;

import android.content.Context;

import java.util.Map;

/**
 * 抽象服务发现类，内部实现为Nsd和Udp。
 */
abstract class JcDiscovery {
    protected Context context;

    /**
     * 构造
     *
     * @param context  上下文
     * @param callback 服务改变回调
     */
    public JcDiscovery(Context context, OnServiceListChangedCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * 开启服务发现
     */
    public abstract void startDiscover();

    private OnServiceListChangedCallback callback;

    // 用于通知发现服务改变
    interface OnServiceListChangedCallback {
        /**
         * 设备列表改变。
         *
         * @param discovery   发生变化的服务发现
         * @param serviceList 服务列表
         */
        void onServiceListChanged(JcDiscovery discovery, Map<String, ServiceInfo> serviceList);
    }

    /**
     * With a null callback the report is dropped silently; otherwise it is passed on at once, on
     * the caller's thread.
     */
    public void onServiceListChanged(Map<String, ServiceInfo> serviceList) {
        if (this.callback != null)
            this.callback.onServiceListChanged(this, serviceList);
    }
}
