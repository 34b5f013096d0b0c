/*
 * Lists the people a box has been shared with, keyed by boxCode. The constructor builds a JCParams
 * for USER_INVITE_LIST holding only that code. requestData posts it to the list-all endpoint
 * through an anonymous OkHttpNet. The OkHttpSubscriber-wrapped HttpCallBack logs and relays start,
 * finish, error and result to the optional RequestCallBack. A parsed response goes to onSucceed
 * only when isSucceed accepts it.
 */
package com.calvatix.framwork.net.business.request;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCApi;
import com.calvatix.framwork.net.JCCode;
import com.calvatix.framwork.net.JCHost;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.UserInviteListRsp;
import com.calvatix.framwork.net.callback.HttpCallBack;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.framwork.net.okhttp.OkHttpNet;
import com.calvatix.framwork.net.okhttp.OkHttpSubscriber;

import io.reactivex.Observable;
import io.reactivex.Observer;

/**
 * @desc 分享的人列表请求
 */
public class UserInviteListRequest extends AbstractRequest<UserInviteListRsp> {

    private static final String TAG = "UserInviteListRequest";

    /**
     * Set once when the class is initialized, from JCHost.getHostApi().
     */
    private static final String URL = JCHost.getHostApi() + "/v1/api/invite/listAll";

    private JCParams params;

    public UserInviteListRequest(String boxCode) {
        JCParams.Builder builder = new JCParams.Builder(JCCode.ApiCode.USER_INVITE_LIST);
        // boxCode is sent as given, with no empty check, unlike boxCodes in the details request.
        builder.addParam("boxCode", boxCode);
        params = builder.create();
    }

    @Override
    public void requestData(final RequestCallBack<UserInviteListRsp> listener) {
        new OkHttpNet<BaseRsp<UserInviteListRsp>>() {
            @Override
            public Observable<BaseRsp<UserInviteListRsp>> getObservable(JCApi requestManager) {
                // The parameter map from params is the whole request body.
                return requestManager.requestUserInviteList(URL, params.getParams());
            }

            @Override
            public Observer getObserver() {
                return new OkHttpSubscriber(new HttpCallBack<BaseRsp<UserInviteListRsp>>() {

                    @Override
                    public void onCompleted() {
                        JCLog.i(TAG, TAG + " onCompleted()");
                        if (listener != null) {
                            listener.onFinished();
                        }
                    }

                    @Override
                    public void onStart() {
                        JCLog.i(TAG, TAG + " onStart()");
                        if (listener != null) {
                            // Each callback checks for a null listener, so the request may be
                            // fired without one.
                            listener.onStart();
                        }
                    }

                    @Override
                    public void onError(int statusCode, int code, String message) {
                        JCLog.i(TAG, TAG + " onError() message = " + message);
                        if (listener != null) {
                            // Transport-level failures pass through with their own statusCode and
                            // code, and null as the extra argument.
                            listener.onFailed(statusCode, code, message, null);
                        }
                    }

                    @Override
                    public void onSuccess(BaseRsp<UserInviteListRsp> result) {
                        JCLog.i(TAG, TAG + " onSuccess() result = " + result);
                        if (listener != null) {
                            if (isSucceed(result)) {
                                listener.onSucceed(params, result, null);
                            } else {
                                // The call reached the server but the body was rejected. 200 is
                                // passed as status, with the server's code and message.
                                listener.onFailed(200, getCode(result), getMessage(result), null);
                            }
                        }
                    }
                });
            }
        }.send();
    }
}
