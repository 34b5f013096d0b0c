/*
 * Adapts an RxJava Observer to HttpCallBack, so request classes only see start, success,
 * completion and error. Subscription maps to onStart, each item to onSuccess and normal completion
 * to onCompleted. On error it first signals onCompleted, then rewrites the message for common
 * network failures. It records an apiError analytics event and passes the result to onError with
 * -1 as both codes.
 */
package com.calvatix.framwork.net.okhttp;

import android.text.TextUtils;

import com.calvatix.framwork.analysis.JCAnalysis;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.callback.HttpCallBack;
import com.calvatix.sharebox.Constants.MyApplication;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

public class OkHttpSubscriber<T> implements Observer<T> {

    private String TAG = "OkHttpSubscriber";

    private HttpCallBack mCallBackListener = null;

    public OkHttpSubscriber(HttpCallBack listener) {
        mCallBackListener = listener;
    }

    @Override
    public void onComplete() {
        JCLog.i(TAG, "onCompleted()");
        if (mCallBackListener != null) {
            mCallBackListener.onCompleted();
        }
    }

    @Override
    public void onError(Throwable e) {
        JCLog.i(TAG, "onError() e = " + (e != null ? e.toString() : ""));
        if (mCallBackListener != null) {
            mCallBackListener.onCompleted();
        }
        if (mCallBackListener != null) {
            // error starts as the exception message, or empty for a null exception. The class-name
            // comparison matches only UnknownHostException itself, not subclasses, and replaces
            // the message with a fixed user-facing text. A message containing both "failed to
            // connect" and "timed out" gets a different fixed text, and any other message passes
            // through unchanged.
            String error = e != null ? e.getMessage() : "";

            // error 这里做下特殊处理
            if (e != null && e.getClass().getName().equalsIgnoreCase("java.net.UnknownHostException")) {
                error = "请求失败,请检查网络连接";
            } else if (!TextUtils.isEmpty(error) && error.contains("failed to connect") && error.contains("timed out")) {
                error = "请求超时,请检查网络连接";
            }

            // 这里分析一下错误
            HashMap<String, Object> map = new HashMap<>();
            // A null exception is recorded as NULL and an empty message as EMPTY, while display
            // holds the text the listener will receive.
            map.put("cls", e != null ? e.getClass().getName() : "NULL");
            map.put("msg", (e != null && !TextUtils.isEmpty(e.getMessage())) ? e.getMessage() : "EMPTY");
            map.put("display", error);
            JCAnalysis.getInstance().onEvent(MyApplication.getInstance(), "apiError", map);

            mCallBackListener.onError(-1, -1, error);
        }
    }

    @Override
    public void onNext(T t) {
        JCLog.i(TAG, "onNext() t = " + t);
        if (mCallBackListener != null) {
            mCallBackListener.onSuccess(t);
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
        JCLog.i(TAG, "onStart()");
        if (mCallBackListener != null) {
            mCallBackListener.onStart();
        }
    }
}
