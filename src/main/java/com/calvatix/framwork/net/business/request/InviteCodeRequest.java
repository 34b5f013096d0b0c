/*
 * Sends an invite code to the invite consume endpoint and reports the result to a RequestCallBack.
 * The constructor packs the code into JCParams built for INVITE_CODE_USE. requestData starts a
 * one-shot OkHttpNet: getObservable supplies the JCApi call, and getObserver turns each stream
 * event into a listener callback. A reply that arrives but carries a failing business code is
 * reported through onFailed, not onSucceed.
 */
package com.calvatix.framwork.net.business.request;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCApi;
import com.calvatix.framwork.net.JCCode;
import com.calvatix.framwork.net.JCHost;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.InviteCodeRsp;
import com.calvatix.framwork.net.callback.HttpCallBack;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.framwork.net.okhttp.OkHttpNet;
import com.calvatix.framwork.net.okhttp.OkHttpSubscriber;

import io.reactivex.Observable;
import io.reactivex.Observer;

/**
 * 使用邀请码
 */
public class InviteCodeRequest extends AbstractRequest<InviteCodeRsp> {
    private static final String TAG = "InviteCodeRequest";
    /**
     * Computed once when the class is loaded, so a later change to what JCHost.getHostApi()
     * returns does not reach this URL.
     */
    private static final String URL = JCHost.getHostApi() + "/v1/api/invite/consume";

    /**
     * Built once in the constructor and read by every requestData call, so repeated calls send the
     * same parameters.
     */
    private JCParams params;

    public InviteCodeRequest(String inviteCode) {
        JCParams.Builder builder = new JCParams.Builder(JCCode.ApiCode.INVITE_CODE_USE);

        // The code is added as passed, with no null or empty check, unlike the optional filters in
        // the list requests.
        builder.addParam("inviteCode", inviteCode);

        this.params = builder.create();
    }


    @Override
    public void requestData(final RequestCallBack<InviteCodeRsp> listener) {
        // Each call creates its own OkHttpNet, so two calls give two independent requests that
        // share the same params.
        new OkHttpNet() {
            @Override
            public Observable<BaseRsp<InviteCodeRsp>> getObservable(JCApi jcApi) {
                return jcApi.requestInviteCodeUse(URL, params.getParams());
            }

            @Override
            public Observer getObserver() {
                return new OkHttpSubscriber<BaseRsp<InviteCodeRsp>>(new HttpCallBack<BaseRsp<InviteCodeRsp>>() {
                    @Override
                    public void onCompleted() {
                        JCLog.i(TAG, "InviteCodeRequest onCompleted()");
                        // Every callback guards against a null listener, so the request still runs
                        // and logs when no listener is given.
                        if (listener != null) {
                            listener.onFinished();
                        }
                    }

                    @Override
                    public void onError(int httpCode, int errCode, String errMsg) {
                        JCLog.i(TAG, "InviteCodeRequest onError() message = " + errMsg);

                        if (listener != null) {
                            listener.onFailed(httpCode, errCode, errMsg, null);
                        }
                    }

                    @Override
                    public void onStart() {
                        JCLog.i(TAG, "InviteCodeRequest onStart()");
                        if (listener != null) {
                            listener.onStart();
                        }
                    }

                    @Override
                    public void onSuccess(BaseRsp<InviteCodeRsp> response) {
                        JCLog.i(TAG, "InviteCodeRequest onSuccess() result = " + response);
                        if (listener != null) {
                            // isSucceed judges the response body, so a delivered reply with a
                            // rejected code goes to onFailed with HTTP status 200 and the
                            // inherited getCode and getMessage values.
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
