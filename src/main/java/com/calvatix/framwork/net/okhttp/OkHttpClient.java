package com.calvatix.framwork.net.okhttp;

import b.e.a.a.a.g_2;

import com.calvatix.framwork.net.JCApi;
import com.calvatix.framwork.net.JCHost;
import com.calvatix.framwork.net.okhttp.converter.GsonConverterFactory;
import com.calvatix.framwork.net.okhttp.interceptor.LogInterceptor;
import com.calvatix.framwork.net.okhttp.interceptor.RequestInterceptor;

import e.a.e1.b_2;
import e.a.s0.d.a_2;

import j.c0;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;

/**
 * 接口请求启动类
 */
public class OkHttpClient {

    private static final String TAG = "OkHttpClient";

    private static class OkHttpClientInstanceHolder {
        static final OkHttpClient instance = new OkHttpClient();
    }

    public static OkHttpClient getInstance() {
        return OkHttpClientInstanceHolder.instance;
    }

    private JCApi apiManager = null;

    private void init() {
        c0.a_2 builder = new c0.a_2();
        builder.k(90 * 1000, TimeUnit.SECONDS);
        builder.j0(90 * 1000, TimeUnit.SECONDS);
        builder.R0(90 * 1000, TimeUnit.SECONDS);
        builder.l0(true);
        builder.c(new RequestInterceptor());

        // log 打印
        LogInterceptor loggingInterceptor = new LogInterceptor();
        loggingInterceptor.setLevel(LogInterceptor.Level.BODY);

        // add logging as last interceptor
        builder.c(loggingInterceptor);

        c0 httpClient = builder.f();
        Retrofit retrofit = new Retrofit.Builder()
                .client(httpClient)
                .baseUrl(JCHost.getHostApi())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(g_2.a())
                .build();

        apiManager = retrofit.create(JCApi.class);
    }

    private OkHttpClient() {
        init();
    }

    public void doHttp(OkHttpNet data) {
        data.getObservable(apiManager)

                //设置call在哪个线程执行
                .subscribeOn(b_2.d())

                //取消回调
                .unsubscribeOn(b_2.d())

                //设置回调在哪个线程执行
                .observeOn(a_2.c())

                //转换函数
                .map(data)

                //处理数据
                .subscribe(data.getObserver());
    }
}
