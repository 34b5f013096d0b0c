/*
 * Requests the list of share codes the user has visited from the share visitListAll endpoint and
 * reports the result to a RequestCallBack. The constructor adds no parameters of its own, only
 * what JCParams.Builder derives from the API code. requestData runs a one-shot OkHttpNet:
 * getObservable supplies the JCApi call, and getObserver adapts HttpCallBack events to the
 * listener. The reply is parsed into the same ShareCodeCreatedListRsp type that the created-list
 * request uses.
 */
package com.calvatix.framwork.net.business.request;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCApi;
import com.calvatix.framwork.net.JCCode;
import com.calvatix.framwork.net.JCHost;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.ShareCodeCreatedListRsp;
import com.calvatix.framwork.net.callback.HttpCallBack;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.framwork.net.okhttp.OkHttpNet;
import com.calvatix.framwork.net.okhttp.OkHttpSubscriber;

import io.reactivex.Observable;
import io.reactivex.Observer;

/**
 * 查看用户分享码列表 (作为访客)
 */
public class ShareCodeReceivedListRequest extends AbstractRequest<ShareCodeCreatedListRsp> {
    private static final String TAG = "UserShareCodeReceivedListRequest";
    /**
     * Fixed at class load from JCHost.getHostApi(), so it does not follow later host changes.
     */
    private static final String URL = JCHost.getHostApi() + "/v1/api/share/visitListAll";

    /**
     * Built in the constructor and reused by every requestData call, so each call sends identical
     * parameters.
     */
    private JCParams params;

    public ShareCodeReceivedListRequest() {
        // No caller input goes into the builder, so the request body depends only on the API code
        // passed here.
        JCParams.Builder builder = new JCParams.Builder(JCCode.ApiCode.SHARE_CODE_CREATE_LIST);
        this.params = builder.create();
    }


    @Override
    public void requestData(final RequestCallBack<ShareCodeCreatedListRsp> listener) {
        // A new OkHttpNet per call lets the list be requested again, for example on refresh, by
        // calling requestData again.
        new OkHttpNet() {
            @Override
            public Observable<BaseRsp<ShareCodeCreatedListRsp>> getObservable(JCApi jcApi) {
                return jcApi.requestUserShareCodeReceivedList(URL, params.getParams());
            }

            @Override
            public Observer getObserver() {
                return new OkHttpSubscriber<BaseRsp<ShareCodeCreatedListRsp>>(new HttpCallBack<BaseRsp<ShareCodeCreatedListRsp>>() {
                    @Override
                    public void onCompleted() {
                        JCLog.i(TAG, "UserShareCodeReceivedListRequest  onCompleted()");
                        // Each callback tolerates a null listener and still logs the event.
                        if (listener != null) {
                            listener.onFinished();
                        }
                    }

                    @Override
                    public void onError(int httpCode, int errCode, String errMsg) {
                        JCLog.i(TAG, "UserShareCodeReceivedListRequest  onError() message = " + errMsg);

                        if (listener != null) {
                            listener.onFailed(httpCode, errCode, errMsg, null);
                        }
                    }

                    @Override
                    public void onStart() {
                        JCLog.i(TAG, "UserShareCodeReceivedListRequest onStart()");
                        if (listener != null) {
                            listener.onStart();
                        }
                    }

                    @Override
                    public void onSuccess(BaseRsp<ShareCodeCreatedListRsp> response) {
                        JCLog.i(TAG, "UserShareCodeReceivedListRequest  onSuccess() result = " + response);
                        if (listener != null) {
                            // When the HTTP call succeeds but the body's code is rejected,
                            // onFailed receives status 200 and the code and message taken from the
                            // response.
                            if (isSucceed(response)) {
                                listener.onSucceed(params, response, null);
                            } else {
                                listener.onFailed(200, getCode(response), getMessage(response), null);
                            }
                        }
                    }
                });
            }
        }.send();
    }


}
