/*
 * Fetches user details, optionally narrowed by a box code string. The constructor builds the
 * JCParams once. requestData creates an anonymous OkHttpNet that supplies the Observable for the
 * info endpoint and an HttpCallBack wrapped in an OkHttpSubscriber, then calls send(). Each
 * callback is logged and, when a listener was given, forwarded as onStart, onFinished, onFailed or
 * onSucceed.
 */
package com.calvatix.framwork.net.business.request;

import android.text.TextUtils;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCApi;
import com.calvatix.framwork.net.JCCode;
import com.calvatix.framwork.net.JCHost;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.UserDetailsRsp;
import com.calvatix.framwork.net.callback.HttpCallBack;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.framwork.net.okhttp.OkHttpNet;
import com.calvatix.framwork.net.okhttp.OkHttpSubscriber;

import io.reactivex.Observable;
import io.reactivex.Observer;

/**
 * @desc 获取用户详情
 */
public class UserDetailsRequest extends AbstractRequest<UserDetailsRsp> {

    private static final String TAG = "UserDetailsRequest";

    /**
     * Fixed at class initialization, so it keeps whatever host JCHost returned at that moment.
     */
    private static final String URL = JCHost.getHostApi() + "/v1/api/user/info";

    /**
     * Set in the constructor and reused both as the request body and as the first argument of
     * onSucceed.
     */
    private JCParams params;

    public UserDetailsRequest(String boxCodes) {
        JCParams.Builder builder = new JCParams.Builder(JCCode.ApiCode.USER_DETAILS);
        // TextUtils.isEmpty is true for null as well as for "", so a missing boxCodes leaves the
        // field out instead of sending an empty value.
        if (!TextUtils.isEmpty(boxCodes)) {
            builder.addParam("boxCodes", boxCodes);
        }
        params = builder.create();
    }

    @Override
    public void requestData(final RequestCallBack<UserDetailsRsp> listener) {
        new OkHttpNet<BaseRsp<UserDetailsRsp>>() {
            @Override
            public Observable<BaseRsp<UserDetailsRsp>> getObservable(JCApi requestManager) {
                return requestManager.requestUserDetails(URL, params.getParams());
            }

            @Override
            public Observer getObserver() {
                return new OkHttpSubscriber(new HttpCallBack<BaseRsp<UserDetailsRsp>>() {

                    @Override
                    public void onCompleted() {
                        JCLog.i(TAG, TAG + "  onCompleted()");
                        // Every callback tolerates a null listener: the request still runs, and
                        // only the log line is produced.
                        if (listener != null) {
                            listener.onFinished();
                        }
                    }

                    @Override
                    public void onStart() {
                        JCLog.i(TAG, TAG + " onStart()");
                        if (listener != null) {
                            listener.onStart();
                        }
                    }

                    @Override
                    public void onError(int statusCode, int code, String message) {
                        JCLog.i(TAG, TAG + "  onError() message = " + message);
                        if (listener != null) {
                            // Network-level failures arrive here with the status and code from the
                            // network layer and are passed on unchanged.
                            listener.onFailed(statusCode, code, message, null);
                        }
                    }

                    @Override
                    public void onSuccess(BaseRsp<UserDetailsRsp> result) {
                        JCLog.i(TAG, TAG + "  onSuccess() result = " + result);
                        if (listener != null) {
                            if (isSucceed(result)) {
                                listener.onSucceed(params, result, null);
                            } else {
                                // The body arrived but was judged a failure. Status is fixed at
                                // 200, and code and message are read from the response by the
                                // inherited helpers.
                                listener.onFailed(200, getCode(result), getMessage(result), null);
                            }
                        }
                    }
                });
            }
        }.send();
    }
}
