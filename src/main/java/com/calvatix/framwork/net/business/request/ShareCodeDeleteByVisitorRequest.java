/*
 * Removes a share code visit record for the visitor by calling the share deleteCodeVisit endpoint,
 * and reports back through a RequestCallBack. The constructor stores the share code and an int
 * type in JCParams under SHARE_CODE_DELETE_BY_VISITOR. requestData runs a one-shot OkHttpNet:
 * getObservable makes the JCApi call and getObserver maps the HttpCallBack events onto the
 * listener. Success needs both a delivered reply and a body that isSucceed accepts.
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
 * 删除分享码访问记录 (作为访客)
 */
public class ShareCodeDeleteByVisitorRequest extends AbstractRequest<ShareCodeDetailsRsp> {
    private static final String TAG = "ShareCodeDeleteByVisitorRequest";
    /**
     * Evaluated once at class load, so later host changes in JCHost do not affect this endpoint.
     */
    private static final String URL = JCHost.getHostApi() + "/v1/api/share/deleteCodeVisit";

    /**
     * Created in the constructor and reused by each requestData call without being rebuilt.
     */
    private JCParams params;

    public ShareCodeDeleteByVisitorRequest(String shareCode, int type) {
        JCParams.Builder builder = new JCParams.Builder(JCCode.ApiCode.SHARE_CODE_DELETE_BY_VISITOR);

        // shareCode is added without a null or empty check.
        builder.addParam("shareCode", shareCode);
        // type is forwarded as the int the caller gives. No range check is made here.
        builder.addParam("type", type);

        this.params = builder.create();
    }


    @Override
    public void requestData(final RequestCallBack listener) {
        // Each call builds its own OkHttpNet and sends its own request.
        new OkHttpNet() {
            @Override
            public Observable<BaseRsp> getObservable(JCApi jcApi) {
                return jcApi.requestShareCodeDeleteByVisitor(URL, params.getParams());
            }

            @Override
            public Observer getObserver() {
                return new OkHttpSubscriber<BaseRsp>(new HttpCallBack<BaseRsp>() {
                    @Override
                    public void onCompleted() {
                        JCLog.i(TAG, "ShareCodeDeleteByVisitorRequest  onCompleted()");
                        // Each callback skips the listener when it is null, so a fire-and-forget
                        // call still sends the request.
                        if (listener != null) {
                            listener.onFinished();
                        }
                    }

                    @Override
                    public void onError(int httpCode, int errCode, String errMsg) {
                        JCLog.i(TAG, "ShareCodeDeleteByVisitorRequest  onError() message = " + errMsg);

                        if (listener != null) {
                            listener.onFailed(httpCode, errCode, errMsg, null);
                        }
                    }

                    @Override
                    public void onStart() {
                        JCLog.i(TAG, "ShareCodeDeleteByVisitorRequest onStart()");
                        if (listener != null) {
                            listener.onStart();
                        }
                    }

                    @Override
                    public void onSuccess(BaseRsp response) {
                        JCLog.i(TAG, "ShareCodeDeleteByVisitorRequest  onSuccess() result = " + response);
                        if (listener != null) {
                            // A delivered reply whose code is rejected becomes onFailed with HTTP
                            // status 200 plus the body's code and message.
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
