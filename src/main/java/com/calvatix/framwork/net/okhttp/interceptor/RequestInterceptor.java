/*
 * OkHttp interceptor that copies every entry of JCNetManager.getDefaultHeaders onto each outgoing
 * request before passing it on.
 */
package com.calvatix.framwork.net.okhttp.interceptor;

import com.calvatix.framwork.net.JCNetManager;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 给每个接口请求加上公共请求头（客户端、版本、渠道、设备、时间、token、网络类型，见 JCNetManager.getDefaultHeaders）。
 */
public class RequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        for (Map.Entry<String, String> entry : JCNetManager.getDefaultHeaders().entrySet()) {
            // header() replaces any same-named header already set, and a null value is sent as an
            // empty string.
            builder.header(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        return chain.proceed(builder.build());
    }
}
