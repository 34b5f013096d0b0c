/*
 * Fetches the list of collect codes the current user has collected. It needs no caller input: the
 * constructor builds JCParams from the API code alone. requestData sends them through
 * JCApi.requestUserCollectVisitList, and the result arrives as a CollectListRsp, the same type the
 * box list uses.
 */
package com.calvatix.framwork.net.business.request;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCApi;
import com.calvatix.framwork.net.JCCode;
import com.calvatix.framwork.net.JCHost;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.CollectListRsp;
import com.calvatix.framwork.net.callback.HttpCallBack;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.framwork.net.okhttp.OkHttpNet;
import com.calvatix.framwork.net.okhttp.OkHttpSubscriber;

import io.reactivex.Observable;
import io.reactivex.Observer;

/**
 * 我收集的收集码列表请求
 */
public class CollectVisitListRequest extends AbstractRequest<CollectListRsp> {

    private static final String TAG = "UserCollectListRequest";
    /**
     * Fixed once at class initialisation from the host value of that moment.
     */
    private static final String URL = JCHost.getHostApi() + "/v1/api/collect/visitListAll";

    private JCParams params;

    /**
     * Only the API code goes into JCParams.
     */
    public CollectVisitListRequest() {
        JCParams.Builder builder = new JCParams.Builder(JCCode.ApiCode.COLLECT_CODE_RECEIVED_LIST);
        params = builder.create();
    }
    @Override
    public void requestData(final RequestCallBack<CollectListRsp> listener) {
        new OkHttpNet() {
            @Override
            public Observable<BaseRsp<CollectListRsp>> getObservable(JCApi JCApi) {
                // The same params object is reused on every call to requestData.
                return JCApi.requestUserCollectVisitList(URL, params.getParams());
            }

            @Override
            public Observer getObserver() {
                return new OkHttpSubscriber<>(new HttpCallBack<BaseRsp<CollectListRsp>>() {
                    @Override
                    public void onCompleted() {
                        JCLog.i(TAG, "UserCollectListRequest onCompleted()");
                        // onFinished is forwarded from onCompleted, and every callback tolerates a
                        // null listener.
                        if (listener != null) listener.onFinished();
                    }

                    @Override
                    public void onError(int httpCode, int errorCode, String message) {
                        JCLog.i(TAG, "UserCollectListRequest onError() message = " + message);
                        if (listener != null) listener.onFailed(httpCode, errorCode, message, null);
                    }

                    @Override
                    public void onStart() {
                        JCLog.i(TAG, "UserCollectListRequest onStart()");
                        if (listener != null) listener.onStart();
                    }

                    @Override
                    public void onSuccess(BaseRsp<CollectListRsp> result) {
                        JCLog.i(TAG, "UserCollectListRequest onSuccess() result = " + result);
                        if (listener != null) {
                            // A parsed reply whose business code fails isSucceed is reported as
                            // HTTP 200 with the code and message from the body.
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
