/*
 * Submits a password reset made of a mobile number, a verification code and a new password, and
 * reports the result to a RequestCallBack. The constructor hashes the password and packs all three
 * values into JCParams. requestData wraps them in an OkHttpNet that calls requestUserCodeVerify on
 * the API interface with the resetPd URL, and maps the resulting HTTP callbacks onto the listener.
 * A response that does arrive is checked with the inherited isSucceed to choose between onSucceed
 * and onFailed.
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

public class UserResetPdRequest extends AbstractRequest<UserCodeVerifyRsp> {

    private static final String TAG = "UserResetPdRsp";
    private static final String URL = JCHost.getHostApi() + "/v1/api/user/resetPd";

    private JCParams params;

    public UserResetPdRequest(String phone, String code, String pwd) {
        final JCParams.Builder builder = new JCParams.Builder(JCCode.ApiCode.USER_RESET_PW);
        builder.addParam("mobile", phone);

        // The plain password never goes into the params. It is passed through
        // FileUtil.getStringMd5 twice and lowercased, the pwd argument is overwritten with that
        // result, and only that result is stored under newPd.
        pwd = FileUtil.getStringMd5(FileUtil.getStringMd5(pwd)).toLowerCase();
        builder.addParam("newPd", pwd);

        builder.addParam("verifyCode", code);
        this.params = builder.create();
    }

    @Override
    public void requestData(final RequestCallBack<UserCodeVerifyRsp> listener) {
        new OkHttpNet<UserCodeVerifyRsp>() {
            @Override
            public Observable<BaseRsp<UserCodeVerifyRsp>> getObservable(JCApi manager) {
                // The response is typed as BaseRsp of UserCodeVerifyRsp, matching the generic type
                // this request declares.
                return manager.requestUserCodeVerify(URL, params.getParams());
            }

            @Override
            public Observer<BaseRsp<UserCodeVerifyRsp>> getObserver() {
                return new OkHttpSubscriber<BaseRsp<UserCodeVerifyRsp>>(new HttpCallBack<BaseRsp<UserCodeVerifyRsp>>() {
                    @Override
                    public void onCompleted() {
                        JCLog.i(TAG, "UserResetPdRsp  onCompleted()");
                        if (listener != null) {
                            listener.onFinished();
                        }
                    }

                    @Override
                    public void onError(int code, int subCode, String message) {
                        JCLog.i(TAG, "UserResetPdRsp onError() message = " + message);
                        if (listener != null) {
                            listener.onFailed(code, subCode, message, null);
                        }
                    }

                    @Override
                    public void onStart() {
                        JCLog.i(TAG, "UserResetPdRsp onStart()");
                        if (listener != null) {
                            listener.onStart();
                        }
                    }

                    @Override
                    public void onSuccess(BaseRsp<UserCodeVerifyRsp> result) {
                        JCLog.i(TAG, "UserResetPdRsp  onSuccess() result = " + result);
                        if (listener != null) {
                            if (isSucceed(result)) {
                                // The params passed back are the ones built in the constructor, so
                                // the listener sees the hashed password rather than the one it
                                // supplied.
                                listener.onSucceed(params, result, null);
                            } else {
                                // Server-side rejections arrive through onSuccess. They are
                                // reported as failures with type 200 plus the code and message
                                // read from the response.
                                listener.onFailed(200, getCode(result), getMessage(result), null);
                            }
                        }
                    }
                });
            }
        }.send();
    }
}
