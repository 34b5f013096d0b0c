/*
 * Removes a collected code from the current user's side. The constructor puts the collect code and
 * an int type into JCParams, and requestData posts them through
 * JCApi.requestCollectUploaderDelete. Raw generic types are used, so the caller receives the
 * BaseRsp without a typed payload.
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
 * 用户删除已收集的收集码请求
 */
public class CollectUploaderDeleteRequest extends AbstractRequest {

    private static final String TAG = "CollectUploaderDeleteRequest";
    /**
     * Static final, so the host part is taken once when the class is initialised.
     */
    private static final String URL = JCHost.getHostApi() + "/v1/api/collect/deleteCodeVisit";

    private JCParams params;

    public CollectUploaderDeleteRequest(String collectCode, int type) {
        JCParams.Builder builder = new JCParams.Builder(JCCode.ApiCode.COLLECT_CODE_VISITOR_DELETE);
        builder.addParam("collectCode", collectCode);
        // type goes to the server as an int, without any check here.
        builder.addParam("type", type);
        params = builder.create();
    }

    @Override
    public void requestData(final RequestCallBack listener) {
        new OkHttpNet() {
            @Override
            public Observable<BaseRsp> getObservable(JCApi JCApi) {
                // Sends the params built in the constructor; a second requestData call repeats the
                // same delete.
                return JCApi.requestCollectUploaderDelete(URL, params.getParams());
            }

            @Override
            public Observer getObserver() {
                return new OkHttpSubscriber<>(new HttpCallBack<BaseRsp>() {
                    @Override
                    public void onCompleted() {
                        JCLog.i(TAG, "CollectUploaderDeleteRequest  onCompleted()");
                        if (listener != null) listener.onFinished();
                    }

                    @Override
                    public void onError(int httpCode, int errorCode, String message) {
                        JCLog.i(TAG, "CollectUploaderDeleteRequest  onError() message = " + message);
                        // Transport failures keep their own HTTP and error codes and pass a null
                        // last argument.
                        if (listener != null) listener.onFailed(httpCode, errorCode, message, null);
                    }

                    @Override
                    public void onStart() {
                        JCLog.i(TAG, "CollectUploaderDeleteRequest onStart()");
                        if (listener != null) listener.onStart();
                    }

                    @Override
                    public void onSuccess(BaseRsp result) {
                        JCLog.i(TAG, "CollectUploaderDeleteRequest  onSuccess() result = " + result);
                        if (listener != null) {
                            // isSucceed judges the business result of a parsed reply. A failure is
                            // reported as HTTP 200 with the code and message taken from the body.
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
