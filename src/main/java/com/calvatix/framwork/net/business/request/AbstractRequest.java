/*
 * Shared base for the request classes. Subclasses implement requestData and use these helpers to
 * read the code and message of a BaseRsp and to decide success, each helper treating a null
 * response as a failure.
 */
package com.calvatix.framwork.net.business.request;

import android.text.TextUtils;

import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.callback.RequestCallBack;

/**
 * 请求的抽象基类，为每个请求定义了一些通用的属性和方法，具体的请求需要继承这个类并去实现这个类内的
 * {@link #requestData(RequestCallBack listener)}
 * 方法。
 *
 * @param <T> 请求成功后返回的正常数据类型。
 */
public abstract class AbstractRequest<T> {

    /**
     * 获取返回结果里自定义的错误码。
     */
    public int getCode(BaseRsp baseRsp) {
        if (baseRsp == null) {
            return -1;
        } else {
            return baseRsp.getCode();
        }
    }

    /**
     * 获取结果里的message信息。
     */
    public String getMessage(BaseRsp baseRsp) {
        if (baseRsp == null || TextUtils.isEmpty(baseRsp.getMessage())) {
            // The fallback text puts the code in brackets. A null response gives "[-1]返回为空", and
            // code 500 with an empty message gives "[500]返回为空".
            return "[" + getCode(baseRsp) + "]返回为空";
        } else {
            return baseRsp.getMessage();
        }
    }

    /**
     * 接口请求返回成功。
     */
    public boolean isSucceed(BaseRsp baseRsp) {
        if (baseRsp == null) {
            return false;
        }

        // Only business code 2000 counts as success; any other code, including the 0 a converter
        // may default to, is a failure.
        return (baseRsp.getCode() == 2000) ? true : false;
    }

    /**
     * 开始请求数据。
     */
    public abstract void requestData(RequestCallBack<T> listener);

}
