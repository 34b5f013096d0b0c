/*
 * Changes a password by posting the mobile number and the hashed old and new passwords to the
 * modifyPd endpoint, then passes the reply to a RequestCallBack typed on UserCodeVerifyRsp. The
 * constructor does all the hashing, so the plain passwords are never kept in a field; only the
 * digests inside params are sent. requestData calls JCApi.requestUserCodeVerify with that URL and
 * those params from an anonymous OkHttpNet. The subscriber's HttpCallBack then forwards each stage
 * to the listener.
 */
package com.calvatix.framwork.net.business.request;

import android.text.TextUtils;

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

public class UserChangePdRequest extends AbstractRequest<UserCodeVerifyRsp> {
    private static final String TAG = "UserChangePdRequest";
    private static final String URL = JCHost.getHostApi() + "/v1/api/user/modifyPd";
    private JCParams params;

    public UserChangePdRequest(String mobile, String oldPd, String newPd) {
        JCParams.Builder builder = new JCParams.Builder(JCCode.ApiCode.USER_CHANGE_PW);
        builder.addParam("mobile", mobile);
        // The new password is hashed twice with FileUtil.getStringMd5, and only the outer digest
        // is lowercased; the inner digest is hashed in whatever case getStringMd5 returns it.
        builder.addParam("newPd", FileUtil.getStringMd5(FileUtil.getStringMd5(newPd)).toLowerCase());
        // TextUtils.isEmpty is true for null or a zero-length string, so a missing old password
        // leaves the oldPd key out entirely rather than sending a hash of an empty value. For
        // example, passing (mobile, null, newPd) yields only the mobile and newPd entries.
        if (!TextUtils.isEmpty(oldPd)) {
            builder.addParam("oldPd", FileUtil.getStringMd5(FileUtil.getStringMd5(oldPd)).toLowerCase());
        }
        params = builder.create();
    }

    @Override
    public void requestData(final RequestCallBack<UserCodeVerifyRsp> listener) {
        new OkHttpNet() {

            @Override
            public Observable<BaseRsp<UserCodeVerifyRsp>> getObservable(JCApi manager) {
                return manager.requestUserCodeVerify(URL, params.getParams());

            }

            @Override
            public Observer getObserver() {
                return new OkHttpSubscriber<BaseRsp<UserCodeVerifyRsp>>(new HttpCallBack<BaseRsp<UserCodeVerifyRsp>>() {
                    @Override
                    public void onCompleted() {
                        JCLog.i(TAG, TAG + "  onCompleted()");
                        if (null != listener) {
                            listener.onFinished();
                        }
                    }

                    @Override
                    public void onError(int httpCode, int code, String msg) {
                        JCLog.i(TAG, TAG + " onError() message = " + msg);
                        if (null != listener) {
                            listener.onFailed(httpCode, code, msg, null);
                        }
                    }

                    @Override
                    public void onStart() {
                        JCLog.i(TAG, TAG + " onStart()");
                        if (null != listener) {
                            listener.onStart();
                        }
                    }

                    @Override
                    public void onSuccess(BaseRsp<UserCodeVerifyRsp> result) {
                        JCLog.i(TAG, TAG + "  onSuccess() result = " + result);
                        if (null != listener) {
                            // A body that arrives but is rejected by isSucceed reaches onFailed
                            // with HTTP code 200 plus the code and message read from it. Otherwise
                            // onSucceed receives the params that hold the hashed values.
                            if(isSucceed(result)){
                                listener.onSucceed(params, result, null);

                            }else{
                                /**code 自定义*/
                                listener.onFailed(200,getCode(result),getMessage(result), null);

                            }
                        }
                    }
                });
            }
        }.send();
    }
}
