/*
 * Callback contract that request classes expose to their callers. onSucceed receives the sent
 * JCParams together with the parsed response, onFailed receives a type and a code, and onProcess
 * reports progress.
 */
package com.calvatix.framwork.net.callback;

import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.BaseRsp;

public interface RequestCallBack<T> {

    /**
     * 开始请求数据
     */
    public void onStart();

    /**
     * 当请求完成时回调
     */
    public void onFinished();

    /**
     * 当请求出现数据时回调
     */
    public void onSucceed(JCParams params, BaseRsp<T> data, Object extra);

    /**
     * 当请求出现错误时回调
     */
    public void onFailed(int type, int code, String e, Object extra);

    /**
     * 请求进度回调
     *
     * @param total    总共需要上传的数据
     * @param progress 当前发送的数据
     */
    public void onProcess(int total, String progress, Object extra);

}
