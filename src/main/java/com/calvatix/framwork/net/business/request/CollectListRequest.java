/*
 * Fetches every collect code tied to one box code. The constructor stores the box code in
 * JCParams, and requestData sends it through JCApi.requestUserCollectList. Results, errors, start
 * and completion are each logged and forwarded to the caller's RequestCallBack.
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
 * 用户主动收集码列表请求
 */
public class CollectListRequest  extends AbstractRequest<CollectListRsp>  {

    /**
     * This tag and the log texts below are the same ones CollectVisitListRequest uses, so lines
     * from the two requests look alike in the log.
     */
    private static final String TAG = "UserCollectListRequest";
    private static final String URL = JCHost.getHostApi() + "/v1/api/collect/listAll";

    private JCParams params;

    public CollectListRequest(String boxCode) {
        JCParams.Builder builder = new JCParams.Builder(JCCode.ApiCode.COLLECT_CODE_CREATE_LIST);
        // boxCode is the only parameter besides the API code, and it is added even when null or
        // empty.
        builder.addParam("boxCode", boxCode);
        params = builder.create();
    }

    @Override
    public void requestData(final RequestCallBack<CollectListRsp> listener) {
        new OkHttpNet() {
            @Override
            public Observable<BaseRsp<CollectListRsp>> getObservable(JCApi JCApi) {
                // The params come from the constructor, so each call on one instance asks for the
                // same box.
                return JCApi.requestUserCollectList(URL, params.getParams());
            }

            @Override
            public Observer getObserver() {
                return new OkHttpSubscriber<>(new HttpCallBack<BaseRsp<CollectListRsp>>() {
                    @Override
                    public void onCompleted() {
                        JCLog.i(TAG, "UserCollectListRequest onCompleted()");
                        // onFinished is driven by onCompleted.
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
                            // The call reached the server and was parsed, so a failed business
                            // code is reported as HTTP 200 with the code and message from the
                            // body. A success hands back the request params with the list.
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
