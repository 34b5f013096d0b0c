/*
 * Base class for one-off requests. Subclasses supply the Retrofit observable and the observer, and
 * send hands the object to the shared OkHttpClient. As a Function it also serves as the map step,
 * which by default returns each response unchanged.
 */
package com.calvatix.framwork.net.okhttp;

import com.calvatix.framwork.net.JCApi;
import com.calvatix.framwork.net.business.response.BaseRsp;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

/**
 * okhttp 请求基类
 */
public abstract class OkHttpNet<T> implements Function<BaseRsp<T>, BaseRsp<T>> {

    /**
     * okhttp 请求启动
     */
    public void send() {
        OkHttpClient.getInstance().doHttp(this);
    }

    /**
     * 获取请求的API
     */
    public abstract Observable getObservable(JCApi manager);

    /**
     * 获取请求的监听器
     */
    public abstract Observer getObserver();

    @Override
    public BaseRsp<T> apply(BaseRsp<T> tBaseRsp) throws Exception {
        return tBaseRsp;
    }
}
