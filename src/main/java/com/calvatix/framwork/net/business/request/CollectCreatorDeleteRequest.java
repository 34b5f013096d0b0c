/*
 * Deletes a collect code on behalf of its creator. The constructor puts the box code and the
 * collect code into JCParams, and requestData posts them through
 * JCApi.requestCollectCreatorDelete. The raw AbstractRequest, RequestCallBack and BaseRsp types
 * mean there is no typed payload; the BaseRsp is passed to the caller as it is.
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
 * 收集码创建者删除收集码请求
 */
public class CollectCreatorDeleteRequest extends AbstractRequest {

    private static final String TAG = "CollectCreatorDeleteRequest";
    /**
     * Fixed at class initialisation from the JCHost value of that moment.
     */
    private static final String URL = JCHost.getHostApi() + "/v1/api/collect/deleteCode";

    private JCParams params;

    /**
     * The argument order here is boxCode then collectCode, the reverse of the details and edit
     * constructors. Both are Strings, so swapped arguments still compile.
     */
    public CollectCreatorDeleteRequest(String boxCode, String collectCode) {
        JCParams.Builder builder = new JCParams.Builder(JCCode.ApiCode.COLLECT_CODE_CREATOR_DELETE);
        builder.addParam("boxCode", boxCode);
        builder.addParam("collectCode", collectCode);
        params = builder.create();
    }

    @Override
    public void requestData(final RequestCallBack listener) {
        new OkHttpNet() {
            @Override
            public Observable<BaseRsp> getObservable(JCApi JCApi) {
                // Sends the params built in the constructor; the same instance resends them
                // unchanged.
                return JCApi.requestCollectCreatorDelete(URL, params.getParams());
            }

            @Override
            public Observer getObserver() {
                return new OkHttpSubscriber<>(new HttpCallBack<BaseRsp>() {
                    @Override
                    public void onCompleted() {
                        JCLog.i(TAG, "CollectCreatorDeleteRequest  onCompleted()");
                        if (listener != null) listener.onFinished();
                    }

                    @Override
                    public void onError(int httpCode, int errorCode, String message) {
                        JCLog.i(TAG, "CollectCreatorDeleteRequest  onError() message = " + message);
                        // Transport-level failures pass through with their own HTTP and error
                        // codes.
                        if (listener != null) listener.onFailed(httpCode, errorCode, message, null);
                    }

                    @Override
                    public void onStart() {
                        JCLog.i(TAG, "CollectCreatorDeleteRequest onStart()");
                        if (listener != null) listener.onStart();
                    }

                    @Override
                    public void onSuccess(BaseRsp result) {
                        JCLog.i(TAG, "CollectCreatorDeleteRequest  onSuccess() result = " + result);
                        if (listener != null) {
                            // A parsed reply that fails isSucceed is reported as HTTP 200 with the
                            // body's code and message.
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
