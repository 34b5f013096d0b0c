/*
 * Fetches the details of one share code from the share findByShareCode endpoint and hands the
 * result to a RequestCallBack. The constructor builds JCParams for USER_SHARE_CODE_DETAILS and
 * adds the share code only when it is non-empty. requestData creates an anonymous OkHttpNet:
 * getObservable supplies the JCApi call, and getObserver wraps an HttpCallBack in OkHttpSubscriber
 * to relay events to the listener. A ShareCodeDetailsRsp reaches onSucceed only when the body's
 * code passes isSucceed.
 */
package com.calvatix.framwork.net.business.request;

import android.text.TextUtils;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCApi;
import com.calvatix.framwork.net.JCCode;
import com.calvatix.framwork.net.JCHost;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.ShareCodeDetailsRsp;
import com.calvatix.framwork.net.callback.HttpCallBack;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.framwork.net.okhttp.OkHttpNet;
import com.calvatix.framwork.net.okhttp.OkHttpSubscriber;

import io.reactivex.Observable;
import io.reactivex.Observer;

/**
 * 查看分享码详情
 */
public class ShareCodeDetailsRequest extends AbstractRequest<ShareCodeDetailsRsp> {
    private static final String TAG = "UserShareCodeDetailsRequest";
    /**
     * Static, so the host is taken from JCHost.getHostApi() once when the class initialises.
     */
    private static final String URL = JCHost.getHostApi() + "/v1/api/share/findByShareCode";

    /**
     * Built once and shared by all requestData calls, then returned to the listener on success.
     */
    private JCParams params;

    public ShareCodeDetailsRequest(String shareCode) {
        JCParams.Builder builder = new JCParams.Builder(JCCode.ApiCode.USER_SHARE_CODE_DETAILS);

        // TextUtils.isEmpty covers null and "", so for example a shareCode of null sends the
        // request without any shareCode key instead of failing here.
        if (!TextUtils.isEmpty(shareCode)) {
            builder.addParam("shareCode", shareCode);
        }

        this.params = builder.create();
    }


    @Override
    public void requestData(final RequestCallBack<ShareCodeDetailsRsp> listener) {
        // A new OkHttpNet per call keeps calls independent of one another.
        new OkHttpNet() {
            @Override
            public Observable<BaseRsp<ShareCodeDetailsRsp>> getObservable(JCApi jcApi) {
                return jcApi.requestUserShareCodeDetails(URL, params.getParams());
            }

            @Override
            public Observer getObserver() {
                return new OkHttpSubscriber<BaseRsp<ShareCodeDetailsRsp>>(new HttpCallBack<BaseRsp<ShareCodeDetailsRsp>>() {
                    @Override
                    public void onCompleted() {
                        JCLog.i(TAG, "UserShareCodeDetailsRequest  onCompleted()");
                        // Every callback checks for a null listener, so passing null still
                        // performs the request and logging.
                        if (listener != null) {
                            listener.onFinished();
                        }
                    }

                    @Override
                    public void onError(int httpCode, int errCode, String errMsg) {
                        JCLog.i(TAG, "UserShareCodeDetailsRequest  onError() message = " + errMsg);

                        if (listener != null) {
                            listener.onFailed(httpCode, errCode, errMsg, null);
                        }
                    }

                    @Override
                    public void onStart() {
                        JCLog.i(TAG, "UserShareCodeDetailsRequest onStart()");
                        if (listener != null) {
                            listener.onStart();
                        }
                    }

                    @Override
                    public void onSuccess(BaseRsp<ShareCodeDetailsRsp> response) {
                        JCLog.i(TAG, "UserShareCodeDetailsRequest  onSuccess() result = " + response);
                        if (listener != null) {
                            // A reply that arrived but carries a failing code is passed to
                            // onFailed as status 200 with the code and message read from the body.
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
