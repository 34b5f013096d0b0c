/*
 * Callback contract that OkHttpSubscriber drives from RxJava events: start, success for each item,
 * completion, and an error carrying two integer codes.
 */
package com.calvatix.framwork.net.callback;

public interface HttpCallBack<T> {

    /**
     * 开始请求数据
     */
    public void onStart();

    /**
     * 当请求完成时回调
     */
    public void onCompleted();

    /**
     * 当请求出现错误时回调
     */
    public void onError(int type, int code, String e);

    /**
     * 当请求出现数据时回调
     */
    public void onSuccess(T t);

}
