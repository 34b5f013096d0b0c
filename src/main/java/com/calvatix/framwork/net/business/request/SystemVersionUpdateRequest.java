/*
 * Requests the latest app version information from the v2 version endpoint. The constructor builds
 * a JCParams from the version-update API code alone, with no extra parameters, and requestData
 * sends it through an anonymous OkHttpNet. The OkHttpSubscriber relays network events to the
 * caller's RequestCallBack. A parsed response reaches onSucceed only when isSucceed accepts its
 * code; otherwise it is reported through onFailed with HTTP code 200.
 */
package com.calvatix.framwork.net.business.request;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCApi;
import com.calvatix.framwork.net.JCCode;
import com.calvatix.framwork.net.JCHost;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.SystemVersionUpdateRsp;
import com.calvatix.framwork.net.callback.HttpCallBack;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.framwork.net.okhttp.OkHttpNet;
import com.calvatix.framwork.net.okhttp.OkHttpSubscriber;

import io.reactivex.Observable;
import io.reactivex.Observer;

/**
 * 获取版本更新请求。
 */
public class SystemVersionUpdateRequest extends AbstractRequest<SystemVersionUpdateRsp> {

    private static final String TAG = "SystemVersionUpdateRequest";
    /**
     * The v2 path is joined to the host once, at class initialisation.
     */
    private static final String URL = JCHost.getHostApi() + "/v2/api/app/version";
    private JCParams params;

    public SystemVersionUpdateRequest() {
        JCParams.Builder builder = new JCParams.Builder(JCCode.ApiCode.SYS_VERSION_UPDATE);
        // No parameters are added to the builder, so the request carries only what is built from
        // the API code.
        this.params = builder.create();
    }

    @Override
    public void requestData(final RequestCallBack<SystemVersionUpdateRsp> listener) {
        // A new OkHttpNet is created per call, so repeated calls each send a separate request.
        new OkHttpNet() {

            @Override
            public Observable<BaseRsp<SystemVersionUpdateRsp>> getObservable(JCApi manager) {
                // The observable is typed as BaseRsp<SystemVersionUpdateRsp>, which is the type
                // the subscriber below receives in onSuccess.
                return manager.requestVersionUpdate(URL, params.getParams());
            }

            @Override
            public Observer getObserver() {
                return new OkHttpSubscriber<BaseRsp<SystemVersionUpdateRsp>>(new HttpCallBack<BaseRsp<SystemVersionUpdateRsp>>() {
                    @Override
                    public void onCompleted() {
                        JCLog.i(TAG, "SystemVersionUpdateRequest  onCompleted()");
                        if (listener != null) {
                            listener.onFinished();
                        }
                    }

                    @Override
                    public void onError(int httpCode, int resultCode, String message) {
                        JCLog.i(TAG, "SystemVersionUpdateRequest  onError() message = " + message);
                        if (listener != null) {
                            // Transport or parse failures keep the HTTP and result codes from the
                            // subscriber.
                            listener.onFailed(httpCode, resultCode, message, null);
                        }
                    }

                    @Override
                    public void onStart() {
                        JCLog.i(TAG, "SystemVersionUpdateRequest onStart()");
                        if (listener != null) {
                            listener.onStart();
                        }
                    }

                    @Override
                    public void onSuccess(BaseRsp<SystemVersionUpdateRsp> result) {
                        JCLog.i(TAG, "SystemVersionUpdateRequest  onSuccess() result = " + result);
                        if (listener != null) {
                            // A null result fails isSucceed and is reported as onFailed(200, -1,
                            // "[-1]返回为空", null).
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
