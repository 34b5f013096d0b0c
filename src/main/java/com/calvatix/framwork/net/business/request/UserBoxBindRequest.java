/*
 * Binds a box code to the user in a given user group. The constructor stores boxCode and userGroup
 * in a JCParams built with the box-binding API code, and requestData posts them through an
 * anonymous OkHttpNet. The OkHttpSubscriber relays start, error, success and completion to the
 * caller's RequestCallBack. The response is raw, so only its code decides between onSucceed and
 * onFailed.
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
 * Like the start-up report, this request extends AbstractRequest without a type argument, so the
 * listener and result are raw and no typed payload reaches the caller.
 */
public class UserBoxBindRequest extends AbstractRequest {
    private static final String TAG = "UserBoxBindRequest";
    private static final String URL = JCHost.getHostApi() + "/v1/api/user/binding";
    private JCParams params;

    public UserBoxBindRequest(String boxCode, int userGroup) {
        JCParams.Builder builder = new JCParams.Builder(JCCode.ApiCode.USER_BOX_BINDING);
        builder.addParam("boxCode", boxCode);
        // userGroup is added as an int after boxCode; both go into the same params map sent on
        // each call.
        builder.addParam("userGroup", userGroup);
        this.params = builder.create();
    }

    @Override
    public void requestData(final RequestCallBack listener) {
        new OkHttpNet() {

            @Override
            public Observable<BaseRsp> getObservable(JCApi manager) {
                // The observable is declared as Observable<BaseRsp>, matching the raw subscriber
                // type below.
                return manager.requestBoxBind(URL, params.getParams());
            }

            @Override
            public Observer getObserver() {
                return new OkHttpSubscriber<BaseRsp>(new HttpCallBack<BaseRsp>() {
                    @Override
                    public void onCompleted() {
                        // These log lines carry no class-name prefix, since the TAG already
                        // identifies the request.
                        JCLog.i(TAG, "onCompleted()");
                        if (listener != null) {
                            listener.onFinished();
                        }
                    }

                    @Override
                    public void onError(int httpCode, int resultCode, String message) {
                        JCLog.i(TAG, "onError() message = " + message);
                        if (listener != null) {
                            // Transport or parse errors forward the subscriber's codes unchanged.
                            listener.onFailed(httpCode, resultCode, message, null);
                        }
                    }

                    @Override
                    public void onStart() {
                        JCLog.i(TAG, "onStart()");
                        if (listener != null) {
                            listener.onStart();
                        }
                    }

                    @Override
                    public void onSuccess(BaseRsp result) {
                        JCLog.i(TAG, "onSuccess() result = " + result);
                        if (listener != null){
                            // A code other than 2000 is reported as onFailed with HTTP code 200,
                            // so a refused binding is not seen as success.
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
