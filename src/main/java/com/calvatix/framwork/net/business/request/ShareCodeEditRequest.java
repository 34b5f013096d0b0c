/*
 * Updates a share code's expiry by sending the box code, share code and expireAt to the share
 * editCode endpoint, and reports the result to a RequestCallBack. The constructor collects the
 * three values into JCParams under SHARE_CODE_EDIT. requestData starts an OkHttpNet whose
 * getObservable makes the JCApi call and whose getObserver relays HttpCallBack events to the
 * listener. Replies are checked with isSucceed before the ShareCodeEditRsp counts as success.
 */
package com.calvatix.framwork.net.business.request;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCApi;
import com.calvatix.framwork.net.JCCode;
import com.calvatix.framwork.net.JCHost;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.ShareCodeEditRsp;
import com.calvatix.framwork.net.callback.HttpCallBack;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.framwork.net.okhttp.OkHttpNet;
import com.calvatix.framwork.net.okhttp.OkHttpSubscriber;

import io.reactivex.Observable;
import io.reactivex.Observer;

/**
 * 修改分享码信息 (作为创建者)
 */
public class ShareCodeEditRequest extends AbstractRequest<ShareCodeEditRsp> {
    private static final String TAG = "ShareCodeEditRequest";
    /**
     * Computed at class initialisation, so changes to the host after loading are not reflected.
     */
    private static final String URL = JCHost.getHostApi() + "/v1/api/share/editCode";

    /**
     * Set only in the constructor and sent unchanged by each requestData call.
     */
    private JCParams params;

    public ShareCodeEditRequest(String boxCode, String shareCode, long expireAt) {
        JCParams.Builder builder = new JCParams.Builder(JCCode.ApiCode.SHARE_CODE_EDIT);

        // All three values are added unconditionally, so null codes are handed to the builder as
        // they are.
        builder.addParam("shareCode", shareCode);
        builder.addParam("boxCode", boxCode);
        // expireAt is forwarded as the long the caller passes. No check here ties it to the
        // current time.
        builder.addParam("expireAt", expireAt);

        this.params = builder.create();
    }


    @Override
    public void requestData(final RequestCallBack<ShareCodeEditRsp> listener) {
        // Each call creates a separate OkHttpNet and sends a separate request with the same
        // params.
        new OkHttpNet() {
            @Override
            public Observable<BaseRsp<ShareCodeEditRsp>> getObservable(JCApi jcApi) {
                return jcApi.requestShareCodeEdit(URL, params.getParams());
            }

            @Override
            public Observer getObserver() {
                return new OkHttpSubscriber<BaseRsp<ShareCodeEditRsp>>(new HttpCallBack<BaseRsp<ShareCodeEditRsp>>() {
                    @Override
                    public void onCompleted() {
                        JCLog.i(TAG, "ShareCodeEditRequest  onCompleted()");
                        // The listener is optional in every callback, and a null listener only
                        // leaves the log output.
                        if (listener != null) {
                            listener.onFinished();
                        }
                    }

                    @Override
                    public void onError(int httpCode, int errCode, String errMsg) {
                        JCLog.i(TAG, "ShareCodeEditRequest  onError() message = " + errMsg);

                        if (listener != null) {
                            listener.onFailed(httpCode, errCode, errMsg, null);
                        }
                    }

                    @Override
                    public void onStart() {
                        JCLog.i(TAG, "ShareCodeEditRequest onStart()");
                        if (listener != null) {
                            listener.onStart();
                        }
                    }

                    @Override
                    public void onSuccess(BaseRsp<ShareCodeEditRsp> response) {
                        JCLog.i(TAG, "ShareCodeEditRequest  onSuccess() result = " + response);
                        if (listener != null) {
                            // isSucceed reads the business code, so an accepted HTTP reply with a
                            // rejected code is reported via onFailed as status 200 with the
                            // response's code and message.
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
