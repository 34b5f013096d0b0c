/*
 * Sends one login call for a mobile number: a verification-code check, or a password login when
 * the constructor flag is set. The constructor fixes the API code and form fields in a JCParams
 * once. requestData builds an anonymous OkHttpNet whose getObservable picks the matching endpoint
 * and whose getObserver turns HTTP callbacks into RequestCallBack events, then calls send(). The
 * isPassword flag steers both the API code and the URL, so the two always agree.
 */
package com.calvatix.framwork.net.business.request;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCApi;
import com.calvatix.framwork.net.JCCode;
import com.calvatix.framwork.net.JCHost;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.UserCodeVerifyRsp;
import com.calvatix.framwork.net.callback.HttpCallBack;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.framwork.net.okhttp.OkHttpNet;
import com.calvatix.framwork.net.okhttp.OkHttpSubscriber;
import com.calvatix.sharebox.util.FileUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;

/**
 * @desc 验证码验证（或密码登录）
 */
public class UserCodeVerifyRequest extends AbstractRequest<UserCodeVerifyRsp> {

    private static final String TAG = "UserCodeVerifyRequest";

    /**
     * Both endpoints are computed once, when the class is initialized, from JCHost.getHostApi(),
     * so a host changed afterwards is not seen by this class.
     */
    private static final String URL = JCHost.getHostApi() + "/v1/api/user/validate";
    private static final String URLPASSWORD = JCHost.getHostApi() + "/v1/api/user/login";

    private JCParams params;
    private boolean isPassword;

    public UserCodeVerifyRequest(String mobile, String verifyCode, boolean isPassword) {
        this.isPassword = isPassword;
        JCParams.Builder builder = new JCParams.Builder(isPassword ? JCCode.ApiCode.USER_PASSWORD : JCCode.ApiCode.USER_CODE_VERIFY);
        builder.addParam("mobile", mobile);
        if (isPassword) {
            // The password is not sent as typed: it goes through getStringMd5 twice, is lowercased
            // and is sent under "pd" instead of "verifyCode".
            builder.addParam("pd", FileUtil.getStringMd5(FileUtil.getStringMd5(verifyCode)).toLowerCase());
        } else {
            builder.addParam("verifyCode", verifyCode);
        }
        params = builder.create();
    }

    @Override
    public void requestData(final RequestCallBack<UserCodeVerifyRsp> listener) {
        new OkHttpNet<BaseRsp<UserCodeVerifyRsp>>() {
            @Override
            public Observable<BaseRsp<UserCodeVerifyRsp>> getObservable(JCApi requestManager) {
                // Reads the same flag as the constructor, so USER_PASSWORD params go to the login
                // endpoint and USER_CODE_VERIFY params to the validate endpoint.
                return requestManager.requestUserCodeVerify(isPassword ?URLPASSWORD : URL, params.getParams());
            }

            @Override
            public Observer getObserver() {
                return new OkHttpSubscriber(new HttpCallBack<BaseRsp<UserCodeVerifyRsp>>() {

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
                            listener.onFailed(statusCode, code, message, null);
                        }
                    }

                    @Override
                    public void onSuccess(BaseRsp<UserCodeVerifyRsp> result) {
                        JCLog.i(TAG, TAG + "  onSuccess() result = " + result);
                        if (listener != null) {
                            // A parsed body can still be a rejection, and the inherited isSucceed
                            // decides. A rejection reaches onFailed with status 200, which lets
                            // the listener tell it apart from a transport failure coming through
                            // onError.
                            if (isSucceed(result)) {
                                // Hands back the same params that were sent, so the caller knows
                                // which mobile the result is for.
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
