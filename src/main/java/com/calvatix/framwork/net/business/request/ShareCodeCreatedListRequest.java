/*
 * Asks the share listAll endpoint for the list of share codes, optionally limited to one box code,
 * and passes the outcome to a RequestCallBack. The constructor decides which parameters go into
 * JCParams. requestData wires an anonymous OkHttpNet: getObservable gives the JCApi call and
 * getObserver adapts the HttpCallBack events to the listener. The parsed ShareCodeCreatedListRsp
 * reaches the caller only when the business code in the body also counts as success.
 */
package com.calvatix.framwork.net.business.request;

import android.text.TextUtils;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCApi;
import com.calvatix.framwork.net.JCCode;
import com.calvatix.framwork.net.JCHost;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.ShareCodeCreatedListRsp;
import com.calvatix.framwork.net.callback.HttpCallBack;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.framwork.net.okhttp.OkHttpNet;
import com.calvatix.framwork.net.okhttp.OkHttpSubscriber;

import io.reactivex.Observable;
import io.reactivex.Observer;

/**
 * 查看已创建的分享码列表 (作为创建者)
 */
public class ShareCodeCreatedListRequest extends AbstractRequest<ShareCodeCreatedListRsp> {
    private static final String TAG = "UserShareCodeCreatedListRequest";
    /**
     * Fixed when the class is initialised, so the host is read once and not on each request.
     */
    private static final String URL = JCHost.getHostApi() + "/v1/api/share/listAll";

    /**
     * Assigned once in the constructor and reused by every requestData call. It is also handed
     * back to the listener on success.
     */
    private JCParams params;

    public ShareCodeCreatedListRequest(String boxCode) {
        JCParams.Builder builder = new JCParams.Builder(JCCode.ApiCode.SHARE_CODE_CREATE_LIST);

        // TextUtils.isEmpty is true for both null and "", so a boxCode of "" leaves the boxCode
        // key out entirely rather than sending an empty value.
        if (!TextUtils.isEmpty(boxCode)) {
            builder.addParam("boxCode", boxCode);
        }

        this.params = builder.create();
    }


    @Override
    public void requestData(final RequestCallBack<ShareCodeCreatedListRsp> listener) {
        // A fresh OkHttpNet per call means each requestData call sends its own request.
        new OkHttpNet() {
            @Override
            public Observable<BaseRsp<ShareCodeCreatedListRsp>> getObservable(JCApi jcApi) {
                return jcApi.requestUserShareCodeCreatedList(URL, params.getParams());
            }

            @Override
            public Observer getObserver() {
                return new OkHttpSubscriber<BaseRsp<ShareCodeCreatedListRsp>>(new HttpCallBack<BaseRsp<ShareCodeCreatedListRsp>>() {
                    @Override
                    public void onCompleted() {
                        JCLog.i(TAG, "UserShareCodeCreatedListRequest  onCompleted()");
                        // Each callback checks listener for null, so callers may pass null and
                        // only the log lines remain.
                        if (listener != null) {
                            listener.onFinished();
                        }
                    }

                    @Override
                    public void onError(int httpCode, int errCode, String errMsg) {
                        JCLog.i(TAG, "UserShareCodeCreatedListRequest  onError() message = " + errMsg);

                        if (listener != null) {
                            listener.onFailed(httpCode, errCode, errMsg, null);
                        }
                    }

                    @Override
                    public void onStart() {
                        JCLog.i(TAG, "UserShareCodeCreatedListRequest onStart()");
                        if (listener != null) {
                            listener.onStart();
                        }
                    }

                    @Override
                    public void onSuccess(BaseRsp<ShareCodeCreatedListRsp> response) {
                        JCLog.i(TAG, "UserShareCodeCreatedListRequest  onSuccess() result = " + response);
                        if (listener != null) {
                            // HTTP succeeded at this point. When the body's code is not a success,
                            // the failure is reported as httpCode 200 together with the business
                            // code and message taken from the response.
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
