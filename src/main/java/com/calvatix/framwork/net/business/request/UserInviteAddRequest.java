/*
 * Invites another user by phone number to a box, identified by boxCode. The constructor puts both
 * values into a JCParams for USER_INVITE_ADD. requestData sends them to the invite-creation
 * endpoint through an anonymous OkHttpNet. The OkHttpSubscriber-wrapped HttpCallBack logs each
 * stage and relays it to the optional listener, splitting a parsed response into onSucceed or
 * onFailed with isSucceed.
 */
package com.calvatix.framwork.net.business.request;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCApi;
import com.calvatix.framwork.net.JCCode;
import com.calvatix.framwork.net.JCHost;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.UserInviteAddRsp;
import com.calvatix.framwork.net.callback.HttpCallBack;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.framwork.net.okhttp.OkHttpNet;
import com.calvatix.framwork.net.okhttp.OkHttpSubscriber;

import io.reactivex.Observable;
import io.reactivex.Observer;

/**
 * @desc 邀请用户（按手机号分享盒子）
 */
public class UserInviteAddRequest extends AbstractRequest<UserInviteAddRsp> {

    private static final String TAG = "UserInviteAddRequest";

    /**
     * Resolved once from JCHost at class initialization, like the other request URLs.
     */
    private static final String URL = JCHost.getHostApi() + "/v1/api/invite/createUser";

    private JCParams params;

    public UserInviteAddRequest(String phone, String boxCode) {
        JCParams.Builder builder = new JCParams.Builder(JCCode.ApiCode.USER_INVITE_ADD);
        // Unlike the optional fields of the edit and details requests, phone and boxCode are added
        // without checks. What happens with a null or empty value depends on
        // JCParams.Builder.addParam.
        builder.addParam("phone", phone);
        builder.addParam("boxCode", boxCode);
        params = builder.create();
    }

    @Override
    public void requestData(final RequestCallBack<UserInviteAddRsp> listener) {
        new OkHttpNet<BaseRsp<UserInviteAddRsp>>() {
            @Override
            public Observable<BaseRsp<UserInviteAddRsp>> getObservable(JCApi requestManager) {
                // Only the parameter map from JCParams goes to requestUserInviteAdd. The JCParams
                // object itself is kept for the success callback.
                return requestManager.requestUserInviteAdd(URL, params.getParams());
            }

            @Override
            public Observer getObserver() {
                return new OkHttpSubscriber(new HttpCallBack<BaseRsp<UserInviteAddRsp>>() {

                    @Override
                    public void onCompleted() {
                        JCLog.i(TAG, TAG + "  onCompleted()");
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
                        JCLog.i(TAG, TAG + " onError() message = " + message);
                        if (listener != null) {
                            // statusCode and code come straight from the network layer, with a
                            // null extra argument.
                            listener.onFailed(statusCode, code, message, null);
                        }
                    }

                    @Override
                    public void onSuccess(BaseRsp<UserInviteAddRsp> result) {
                        JCLog.i(TAG, TAG + "  onSuccess() result = " + result);
                        if (listener != null) {
                            // HTTP success alone is not enough. The inherited isSucceed must also
                            // accept the body, otherwise the listener receives onFailed with 200
                            // and the server's code and message.
                            if (isSucceed(result)) {
                                listener.onSucceed(params, result, null);
                            } else {
                                listener.onFailed(200, getCode(result), getMessage(result), null);
                            }
                        }
                    }
                });
            }
        }.send();
    }
}
