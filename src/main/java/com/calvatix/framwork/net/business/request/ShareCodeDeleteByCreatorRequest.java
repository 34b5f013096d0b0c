/*
 * Deletes a share code from a box by calling the share deleteShareCode endpoint, then reports the
 * outcome to a RequestCallBack. The constructor puts both identifiers into JCParams under
 * SHARE_CODE_DELETE_BY_CREATOR. requestData builds an OkHttpNet whose getObservable issues the
 * JCApi call and whose getObserver forwards the start, error, success and completion events. A
 * delivered reply counts as success only when isSucceed accepts its body.
 */
package com.calvatix.framwork.net.business.request;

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
 * 删除分享码 (作为创建者)
 */
public class ShareCodeDeleteByCreatorRequest extends AbstractRequest<ShareCodeDetailsRsp> {
    private static final String TAG = "ShareCodeDeleteByCreatorRequest";
    /**
     * Built during class initialisation from JCHost.getHostApi(), so it keeps whatever host was
     * set at that moment.
     */
    private static final String URL = JCHost.getHostApi() + "/v1/api/share/deleteShareCode";

    /**
     * Set once by the constructor and sent unchanged by every requestData call.
     */
    private JCParams params;

    public ShareCodeDeleteByCreatorRequest(String boxCode, String shareCode) {
        JCParams.Builder builder = new JCParams.Builder(JCCode.ApiCode.SHARE_CODE_DELETE_BY_CREATOR);

        // Both boxCode and shareCode are added unconditionally, without the empty check the list
        // requests apply, so null or empty values are passed on to the builder.
        builder.addParam("boxCode", boxCode);
        builder.addParam("shareCode", shareCode);

        this.params = builder.create();
    }


    @Override
    public void requestData(final RequestCallBack listener) {
        // A new OkHttpNet is created for every call, so a repeated call issues a second delete
        // request with the same parameters.
        new OkHttpNet() {
            @Override
            public Observable<BaseRsp> getObservable(JCApi jcApi) {
                return jcApi.requestShareCodeDeleteByCreator(URL, params.getParams());
            }

            @Override
            public Observer getObserver() {
                return new OkHttpSubscriber<BaseRsp>(new HttpCallBack<BaseRsp>() {
                    @Override
                    public void onCompleted() {
                        JCLog.i(TAG, "ShareCodeDeleteByCreatorRequest  onCompleted()");
                        // Null listeners are tolerated in every callback, and the request is still
                        // sent.
                        if (listener != null) {
                            listener.onFinished();
                        }
                    }

                    @Override
                    public void onError(int httpCode, int errCode, String errMsg) {
                        JCLog.i(TAG, "ShareCodeDeleteByCreatorRequest  onError() message = " + errMsg);

                        if (listener != null) {
                            listener.onFailed(httpCode, errCode, errMsg, null);
                        }
                    }

                    @Override
                    public void onStart() {
                        JCLog.i(TAG, "ShareCodeDeleteByCreatorRequest onStart()");
                        if (listener != null) {
                            listener.onStart();
                        }
                    }

                    @Override
                    public void onSuccess(BaseRsp response) {
                        JCLog.i(TAG, "ShareCodeDeleteByCreatorRequest  onSuccess() result = " + response);
                        if (listener != null) {
                            // A business-level rejection inside an HTTP-successful reply is passed
                            // to onFailed with status 200, the response code and the response
                            // message.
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
