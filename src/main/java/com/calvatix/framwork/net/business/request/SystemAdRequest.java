/*
 * Asks the server for the ads of one ad code. The constructor stores the code in a JCParams built
 * with the ad-list API code. requestData runs the call through an anonymous OkHttpNet whose
 * OkHttpSubscriber relays start, error, success and completion to the caller's RequestCallBack. A
 * success reaches onSucceed only when the response code passes isSucceed; otherwise it is turned
 * into onFailed.
 */
package com.calvatix.framwork.net.business.request;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCApi;
import com.calvatix.framwork.net.JCCode;
import com.calvatix.framwork.net.JCHost;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.SystemAdRsp;
import com.calvatix.framwork.net.callback.HttpCallBack;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.framwork.net.okhttp.OkHttpNet;
import com.calvatix.framwork.net.okhttp.OkHttpSubscriber;

import io.reactivex.Observable;
import io.reactivex.Observer;

/**
 * 获取广告数据的请求。
 */
public class SystemAdRequest extends AbstractRequest<SystemAdRsp> {

    private static final String TAG = "SystemAdRequest";
    /**
     * As a static final, the host part is resolved once at class initialisation and is not re-read
     * per request.
     */
    private static final String URL = JCHost.getHostApi() + "/v1/api/app/getAdList";
    private JCParams params;

    public SystemAdRequest(String adCode) {
        JCParams.Builder builder = new JCParams.Builder(JCCode.ApiCode.SYS_ADS_LIST);
        // The ad code is the only parameter added to the builder, and it is sent under the key
        // "adCode".
        builder.addParam("adCode", adCode);
        this.params = builder.create();
    }

    @Override
    public void requestData(final RequestCallBack<SystemAdRsp> listener) {
        new OkHttpNet() {

            @Override
            public Observable getObservable(JCApi manager) {
                // The same params object is sent on every call of requestData, since it is built
                // once in the constructor.
                return manager.requestAds(URL, params.getParams());
            }

            @Override
            public Observer getObserver() {
                return new OkHttpSubscriber<BaseRsp<SystemAdRsp>>(new HttpCallBack<BaseRsp<SystemAdRsp>>() {
                    @Override
                    public void onCompleted() {
                        JCLog.i(TAG, "SystemAdRequest  onCompleted()");
                        if (listener != null) {
                            listener.onFinished();
                        }
                    }

                    @Override
                    public void onError(int httpCode, int resultCode, String message) {
                        JCLog.i(TAG, "SystemAdRequest  onError() message = " + message);
                        if (listener != null) {
                            // Transport or parse errors keep the HTTP and result codes supplied by
                            // the subscriber, unlike the business-failure path below, which always
                            // reports 200.
                            listener.onFailed(httpCode, resultCode, message, null);
                        }
                    }

                    @Override
                    public void onStart() {
                        JCLog.i(TAG, "SystemAdRequest onStart()");
                        if (listener != null) {
                            listener.onStart();
                        }
                    }

                    @Override
                    public void onSuccess(BaseRsp<SystemAdRsp> result) {
                        JCLog.i(TAG, "SystemAdRequest  onSuccess() result = " + result);
                        if (listener != null) {
                            // If the result is null, isSucceed returns false and the listener gets
                            // onFailed(200, -1, "[-1]返回为空", null) through the base helpers.
                            if (isSucceed(result)) {
                                listener.onSucceed(params, result, null);
                            } else {
                                listener.onFailed(200, getCode(result),
                                        getMessage(result), null);
                            }
                        }
                    }
                });
            }
        }.send();
    }
}
