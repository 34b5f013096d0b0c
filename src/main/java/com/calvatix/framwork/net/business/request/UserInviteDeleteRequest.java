/*
 * Deletes an invitation given its invite code. The constructor builds a JCParams for
 * USER_INVITE_DELETE with that code alone. requestData posts it through an anonymous OkHttpNet and
 * relays the callbacks to the optional listener. The raw BaseRsp type is used throughout, so the
 * success result carries no typed payload, only what BaseRsp itself holds.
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
 * @desc 按邀请码删除邀请
 */
public class UserInviteDeleteRequest extends AbstractRequest<BaseRsp> {

    private static final String TAG = "UserInviteDeleteRequest";

    /**
     * Fixed once at class initialization from JCHost.getHostApi().
     */
    private static final String URL = JCHost.getHostApi() + "/v1/api/invite/delete";

    private JCParams params;

    /**
     * inviteCode is added without a check, so callers must supply the code to delete.
     */
    public UserInviteDeleteRequest(String inviteCode) {
        JCParams.Builder builder = new JCParams.Builder(JCCode.ApiCode.USER_INVITE_DELETE);
        builder.addParam("inviteCode", inviteCode);
        params = builder.create();
    }

    @Override
    public void requestData(final RequestCallBack<BaseRsp> listener) {
        // Raw BaseRsp here matches AbstractRequest<BaseRsp>. Because the response type has no
        // parameter, the listener gets a bare response.
        new OkHttpNet<BaseRsp>() {
            @Override
            public Observable<BaseRsp> getObservable(JCApi requestManager) {
                return requestManager.requestUserInviteDelete(URL, params.getParams());
            }

            @Override
            public Observer getObserver() {
                return new OkHttpSubscriber(new HttpCallBack<BaseRsp>() {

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
                        // Errors that occur before a usable body arrives are forwarded as they
                        // come, with null as the last argument.
                        if (listener != null) {
                            listener.onFailed(statusCode, code, message, null);
                        }
                    }

                    @Override
                    public void onSuccess(BaseRsp result) {
                        JCLog.i(TAG, TAG + "  onSuccess() result = " + result);
                        if (listener != null) {
                            // The delete counts as done only when isSucceed accepts the body.
                            // Otherwise status 200 plus the server's code and message reach
                            // onFailed.
                            if (isSucceed(result)) {
                                // Returns params so the caller can tell which invite code was
                                // deleted.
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
