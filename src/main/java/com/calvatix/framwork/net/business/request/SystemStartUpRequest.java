/*
 * Reports an app start-up event of a given type to the server. The constructor places the type in
 * a JCParams built with the start-up API code, and requestData sends it through an anonymous
 * OkHttpNet. The OkHttpSubscriber relays the network events to the caller's RequestCallBack.
 * Success is decided from the response code alone, since no typed payload is declared.
 */
package com.calvatix.framwork.net.business.request;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCApi;
import com.calvatix.framwork.net.JCCode;
import com.calvatix.framwork.net.JCHost;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.callback.HttpCallBack;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.framwork.net.okhttp.OkHttpNet;
import com.calvatix.framwork.net.okhttp.OkHttpSubscriber;

import io.reactivex.Observable;
import io.reactivex.Observer;

/**
 * The class extends AbstractRequest without a type argument, so the listener and the result are
 * raw types and the response carries no typed data for the caller.
 */
public class SystemStartUpRequest extends AbstractRequest {

    private static final String TAG = "SystemStartUpRequest";
    private static final String URL = JCHost.getHostApi() + "/v1/api/report/startUp";
    private JCParams params;

    public SystemStartUpRequest(int type) {
        JCParams.Builder builder = new JCParams.Builder(JCCode.ApiCode.SYS_START_UP);
        // The type is the only parameter sent and is added as an int under the key "type".
        builder.addParam("type", type);
        params = builder.create();
    }

    @Override
    public void requestData(final RequestCallBack listener) {
        new OkHttpNet() {

            @Override
            public Observable<BaseRsp> getObservable(JCApi manager) {
                // The observable is declared as Observable<BaseRsp>, matching the raw BaseRsp the
                // subscriber expects.
                return manager.requestStartUp(URL, params.getParams());
            }

            @Override
            public Observer getObserver() {
                return new OkHttpSubscriber<BaseRsp>(new HttpCallBack<BaseRsp>() {
                    @Override
                    public void onCompleted() {
                        JCLog.i(TAG, "SystemStartUpRequest  onCompleted()");
                        if (listener != null) {
                            listener.onFinished();
                        }
                    }

                    @Override
                    public void onError(int httpCode, int resultCode, String message) {
                        JCLog.i(TAG, "SystemStartUpRequest  onError() message = " + message);
                        if (listener != null) {
                            // Network and parse failures forward the subscriber's HTTP and result
                            // codes unchanged.
                            listener.onFailed(httpCode, resultCode, message, null);
                        }
                    }

                    @Override
                    public void onStart() {
                        JCLog.i(TAG, "SystemStartUpRequest onStart()");
                        if (listener != null) {
                            listener.onStart();
                        }
                    }

                    @Override
                    public void onSuccess(BaseRsp result) {
                        JCLog.i(TAG, "SystemStartUpRequest  onSuccess() result = " + result);
                        if (listener != null) {
                            // A code other than 2000 is turned into onFailed with HTTP code 200
                            // and the fallback or server message, so a rejected report is not seen
                            // as success.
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
