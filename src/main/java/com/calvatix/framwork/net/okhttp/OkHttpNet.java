package com.calvatix.framwork.net.okhttp;

import com.calvatix.framwork.net.JCApi;
import com.calvatix.framwork.net.business.response.BaseRsp;

import e.a.b0;
import e.a.i0;
import e.a.x0.o;

/**
 * okhttp 请求基类
 */
public abstract class OkHttpNet<T> implements o<BaseRsp<T>, BaseRsp<T>> {

    /**
     * okhttp 请求启动
     */
    public void send() {
        OkHttpClient.getInstance().doHttp(this);
    }

    /**
     * 获取请求的API
     */
    public abstract b0 getObservable(JCApi manager);

    /**
     * 获取请求的监听器
     */
    public abstract i0 getObserver();

    @Override
    public BaseRsp<T> apply(BaseRsp<T> tBaseRsp) throws Exception {
        return tBaseRsp;
    }
}
