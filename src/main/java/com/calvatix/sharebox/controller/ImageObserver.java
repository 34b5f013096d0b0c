/*
 * Listens for content changes and, for each change that arrives with a URI, posts an empty message
 * with what 0 to the constructor's handler 2000 ms later; the handler decides what to do with it.
 */
package com.calvatix.sharebox.controller;

import android.annotation.SuppressLint;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.calvatix.framwork.log.JCLog;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

/**
 * 图片内容提供者监听
 */
public class ImageObserver extends ContentObserver {
    public final String tag = "ImageContentObserver";
    private Handler handler;
    private Observable throttle;

    //我们重写ContentObserver是为了实现当ContentProvider中的数据发生改变时获得通知
    public ImageObserver(Handler handler) {
        super(handler);
        this.throttle = Observable.just(1).throttleFirst(2000, TimeUnit.MILLISECONDS);
        this.handler = handler;
    }

    private void sendDelayedMessage(Object value) throws Exception {
        handler.sendEmptyMessageDelayed(0, 2000);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        JCLog.i(tag, "TEST_IMAGE:onChange selfChange=" + selfChange);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onChange(boolean selfChange, Uri uri) {
        JCLog.i(tag, "TEST_IMAGE:onChange selfChange=" + selfChange + " | uri=" + uri);
        // throttle is a one-item stream, so each subscription emits 1 and posts one delayed
        // message per call. The super call then also runs the logging onChange(boolean).
        throttle.subscribe(value -> sendDelayedMessage(value));
        super.onChange(selfChange, uri);
    }
}
