/*
 * Fetches version-update entries for the given clients string. The constructor puts clients into a
 * JCParams built with the version-list API code, and requestData sends it through an anonymous
 * OkHttpNet to the v1 path. Start, error and completion are relayed to the caller's
 * RequestCallBack as in the other requests. Every parsed result is passed straight to onSucceed
 * without an isSucceed check, so the listener has to inspect the code itself.
 */
package com.calvatix.framwork.net.business.request;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCApi;
import com.calvatix.framwork.net.JCCode;
import com.calvatix.framwork.net.JCHost;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.SystemVersionUpdateListRsp;
import com.calvatix.framwork.net.callback.HttpCallBack;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.framwork.net.okhttp.OkHttpNet;
import com.calvatix.framwork.net.okhttp.OkHttpSubscriber;

import io.reactivex.Observable;
import io.reactivex.Observer;

/**
 * 获取版本升级信息的请求。
 */
public class SystemVersionUpdateListRequest extends AbstractRequest<SystemVersionUpdateListRsp> {

    private static final String TAG = "SystemVersionUpdateListRequest";
    /**
     * Both paths are fixed when the class is initialised, so a later change to the host is not
     * picked up.
     */
    private static final String URL1 = JCHost.getHostApi() + "/v1/api/app/listByClients";
    private static final String URL2 = JCHost.getHostApi() + "/v2/api/app/listByClients";
    private JCParams params;

    public SystemVersionUpdateListRequest(String clients) {
        JCParams.Builder builder = new JCParams.Builder(JCCode.ApiCode.SYS_VERSION_UPDATE_LIST);
        // The clients value is sent unchanged under the key "clients".
        builder.addParam("clients", clients);
        this.params = builder.create();
    }

    @Override
    public void requestData(final RequestCallBack<SystemVersionUpdateListRsp> listener) {
        new OkHttpNet() {

            @Override
            public Observable getObservable(JCApi manager) {
                // Requests go to the v1 path held in URL1.
                return manager.requestVersionUpdateList(URL1, params.getParams());
            }

            @Override
            public Observer getObserver() {
                return new OkHttpSubscriber<BaseRsp<SystemVersionUpdateListRsp>>(new HttpCallBack<BaseRsp<SystemVersionUpdateListRsp>>() {
                    @Override
                    public void onCompleted() {
                        JCLog.i(TAG, "SystemVersionUpdateListRequest  onCompleted()");
                        if (listener != null) {
                            listener.onFinished();
                        }
                    }

                    @Override
                    public void onError(int httpCode, int resultCode, String message) {
                        JCLog.i(TAG, "SystemVersionUpdateListRequest  onError() message = " + message);
                        if (listener != null) {
                            // Only transport or parse errors reach onFailed here, carrying the
                            // codes the subscriber reports.
                            listener.onFailed(httpCode, resultCode, message, null);
                        }
                    }

                    @Override
                    public void onStart() {
                        JCLog.i(TAG, "SystemVersionUpdateListRequest onStart()");
                        if (listener != null) {
                            listener.onStart();
                        }
                    }

                    @Override
                    public void onSuccess(BaseRsp<SystemVersionUpdateListRsp> result) {
                        JCLog.i(TAG, "SystemVersionUpdateListRequest  onSuccess() result = " + result);
                        if (listener != null) {
                            // This path does not consult isSucceed, so a response with a code
                            // other than 2000, or a null result, still arrives in onSucceed
                            // together with params.
                            listener.onSucceed(params, result, null);
                        }
                    }
                });
            }
        }.send();
    }
}
