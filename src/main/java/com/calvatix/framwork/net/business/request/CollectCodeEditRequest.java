/*
 * Edits a collect code. The constructor fixes the code, box code, comment, "pd" value and expiry
 * time into JCParams. requestData sends them through an OkHttpNet built on
 * JCApi.requestCollectCodeEdit. Each stage reported by the OkHttpSubscriber is logged and
 * forwarded to the caller's RequestCallBack, which gets its params back on success.
 */
package com.calvatix.framwork.net.business.request;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCApi;
import com.calvatix.framwork.net.JCCode;
import com.calvatix.framwork.net.JCHost;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.CollectCodeEditRsp;
import com.calvatix.framwork.net.callback.HttpCallBack;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.framwork.net.okhttp.OkHttpNet;
import com.calvatix.framwork.net.okhttp.OkHttpSubscriber;

import io.reactivex.Observable;
import io.reactivex.Observer;

/**
 * 修改收集码请求
 */
public class CollectCodeEditRequest extends AbstractRequest<CollectCodeEditRsp>  {

    private static final String TAG = "CollectCodeEditRequest";
    /**
     * Static final, so the host from JCHost is read once at class initialisation and not again for
     * each request.
     */
    private static final String URL = JCHost.getHostApi() + "/v1/api/collect/editCode";

    private JCParams params;

    public CollectCodeEditRequest(String collectCode, String boxCode, String comment, String pd, long expireAt) {
        JCParams.Builder builder = new JCParams.Builder(JCCode.ApiCode.COLLECT_CODE_EDIT);
        // All five keys are added unconditionally, unlike the details request, which skips an
        // empty collectCode. expireAt goes in as a long.
        builder.addParam("collectCode", collectCode);
        builder.addParam("boxCode", boxCode);
        builder.addParam("comment", comment);
        builder.addParam("pd", pd);
        builder.addParam("expireAt", expireAt);
        params = builder.create();
    }

    @Override
    public void requestData(final RequestCallBack<CollectCodeEditRsp> listener) {
        new OkHttpNet() {
            @Override
            public Observable<BaseRsp<CollectCodeEditRsp>> getObservable(JCApi JCApi) {
                // The params come from the constructor and are not rebuilt per call, so one
                // instance resends the same values.
                return JCApi.requestCollectCodeEdit(URL, params.getParams());
            }

            @Override
            public Observer getObserver() {
                return new OkHttpSubscriber<>(new HttpCallBack<BaseRsp<CollectCodeEditRsp>>() {
                    @Override
                    public void onCompleted() {
                        JCLog.i(TAG, "CollectCodeEditRequest  onCompleted()");
                        if (listener != null) listener.onFinished();
                    }

                    @Override
                    public void onError(int httpCode, int errorCode, String message) {
                        JCLog.i(TAG, "CollectCodeEditRequest  onError() message = " + message);
                        // Transport errors keep their own HTTP and error codes, and the last
                        // argument is null.
                        if (listener != null) listener.onFailed(httpCode, errorCode, message, null);
                    }

                    @Override
                    public void onStart() {
                        JCLog.i(TAG, "CollectCodeEditRequest onStart()");
                        // onStart is forwarded so the caller can react before any result arrives.
                        if (listener != null) listener.onStart();
                    }

                    @Override
                    public void onSuccess(BaseRsp<CollectCodeEditRsp> result) {
                        JCLog.i(TAG, "CollectCodeEditRequest  onSuccess() result = " + result);
                        if (listener != null) {
                            // onSuccess carries a parsed response, but isSucceed still decides the
                            // business outcome. A failure goes out as HTTP 200 with the code and
                            // message from the body.
                            if (isSucceed(result))
                                listener.onSucceed(params, result, null);
                            else
                                listener.onFailed(200, getCode(result), getMessage(result), null);
                        }
                    }
                });
            }
        }.send();
    }
}
