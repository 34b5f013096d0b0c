/*
 * Builds one shared Retrofit API client and runs each OkHttpNet request through it. The
 * constructor configures an OkHttp client with timeouts, retry and two interceptors, then creates
 * the JCApi proxy that every request's getObservable receives. doHttp wires the request's
 * observable, its identity map and its observer together. The network work then runs on the IO
 * scheduler and the callbacks arrive on the Android main thread.
 */
package com.calvatix.framwork.net.okhttp;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import com.calvatix.framwork.net.JCApi;
import com.calvatix.framwork.net.JCHost;
import com.calvatix.framwork.net.okhttp.converter.GsonConverterFactory;
import com.calvatix.framwork.net.okhttp.interceptor.LogInterceptor;
import com.calvatix.framwork.net.okhttp.interceptor.RequestInterceptor;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;

/**
 * 接口请求启动类
 */
public class OkHttpClient {

    private static final String TAG = "OkHttpClient";

    /**
     * The JVM initializes this holder class only on the first getInstance call, so the client and
     * its Retrofit proxy are created lazily and once.
     */
    private static class OkHttpClientInstanceHolder {
        static final OkHttpClient instance = new OkHttpClient();
    }

    public static OkHttpClient getInstance() {
        return OkHttpClientInstanceHolder.instance;
    }

    private JCApi apiManager = null;

    private void init() {
        okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();
        // 90 * 1000 ms gives 90 seconds for each of connect, read and write.
        builder.connectTimeout(90 * 1000, TimeUnit.MILLISECONDS);
        builder.readTimeout(90 * 1000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(90 * 1000, TimeUnit.MILLISECONDS);
        builder.retryOnConnectionFailure(true);
        builder.addInterceptor(new RequestInterceptor());

        // log 打印
        LogInterceptor loggingInterceptor = new LogInterceptor();
        // Interceptors run in the order they are added. The logger is added after
        // RequestInterceptor, so it records the request and body as RequestInterceptor left them.
        loggingInterceptor.setLevel(LogInterceptor.Level.BODY);

        // add logging as last interceptor
        builder.addInterceptor(loggingInterceptor);

        okhttp3.OkHttpClient httpClient = builder.build();
        Retrofit retrofit = new Retrofit.Builder()
                .client(httpClient)
                .baseUrl(JCHost.getHostApi())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        apiManager = retrofit.create(JCApi.class);
    }

    private OkHttpClient() {
        init();
    }

    public void doHttp(OkHttpNet data) {
        data.getObservable(apiManager)

                //设置call在哪个线程执行
                .subscribeOn(Schedulers.io())

                //取消回调
                .unsubscribeOn(Schedulers.io())

                //设置回调在哪个线程执行
                .observeOn(AndroidSchedulers.mainThread())

                //转换函数
                .map(data)

                //处理数据
                .subscribe(data.getObserver());
    }
}
