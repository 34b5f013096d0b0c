/*
 * Fetches the details of one collect code. The constructor packs the codes and the password into
 * JCParams once. requestData then sends them through an OkHttpNet whose observable comes from
 * JCApi and whose observer relays each stage to the caller's RequestCallBack. A reply that arrives
 * but fails isSucceed is reported through onFailed.
 */
package com.calvatix.framwork.net.business.request;

import android.text.TextUtils;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCApi;
import com.calvatix.framwork.net.JCCode;
import com.calvatix.framwork.net.JCHost;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.CollectCodeDetailsRsp;
import com.calvatix.framwork.net.callback.HttpCallBack;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.framwork.net.okhttp.OkHttpNet;
import com.calvatix.framwork.net.okhttp.OkHttpSubscriber;

import io.reactivex.Observable;
import io.reactivex.Observer;

/**
 * 查询收集码详情请求
 */
public class CollectCodeDetailsRequest extends AbstractRequest<CollectCodeDetailsRsp> {

    private static final String TAG = "CollectCodeDetailsRequest";
    /**
     * Static final, so the host is read once when the class is initialised and stays fixed for
     * later requests.
     */
    private static final String URL = JCHost.getHostApi() + "/v1/api/collect/findByCode";

    private JCParams params;

    public CollectCodeDetailsRequest(String collectCode, String boxCode, String password) {
        JCParams.Builder builder = new JCParams.Builder(JCCode.ApiCode.COLLECT_CODE_DETAILS);
        // TextUtils.isEmpty is true for both null and "", so the collectCode key is then left out.
        // boxCode and the password, sent as "auth", are added whatever their value.
        if (!TextUtils.isEmpty(collectCode)) {
            builder.addParam("collectCode", collectCode);
        }
        builder.addParam("boxCode", boxCode);
        builder.addParam("auth", password);
        params = builder.create();
    }

    @Override
    public void requestData(final RequestCallBack<CollectCodeDetailsRsp> listener) {
        new OkHttpNet() {
            @Override
            public Observable<BaseRsp<CollectCodeDetailsRsp>> getObservable(JCApi JCApi) {
                // Uses the params built in the constructor, so repeated requestData calls on one
                // instance send identical values.
                return JCApi.requestCollectCodeDetails(URL, params.getParams());
            }

            @Override
            public Observer getObserver() {
                return new OkHttpSubscriber<>(new HttpCallBack<BaseRsp<CollectCodeDetailsRsp>>() {
                    @Override
                    public void onCompleted() {
                        JCLog.i(TAG, "CollectCodeDetailsRequest  onCompleted()");
                        // Each callback checks listener for null, so requestData accepts null and
                        // the request still runs, with its outcome only logged.
                        if (listener != null) listener.onFinished();
                    }

                    @Override
                    public void onError(int httpCode, int errorCode, String message) {
                        JCLog.i(TAG, "CollectCodeDetailsRequest  onError() message = " + message);
                        if (listener != null) listener.onFailed(httpCode, errorCode, message, null);
                    }

                    @Override
                    public void onStart() {
                        JCLog.i(TAG, "CollectCodeDetailsRequest onStart()");
                        if (listener != null) listener.onStart();
                    }

                    @Override
                    public void onSuccess(BaseRsp<CollectCodeDetailsRsp> result) {
                        JCLog.i(TAG, "CollectCodeDetailsRequest  onSuccess() result = " + result);
                        if (listener != null) {
                            // A business failure is reported with HTTP status 200 and the code and
                            // message taken from the response body. On success the request's own
                            // params are handed back with the result.
                            if (isSucceed(result))
                                listener.onSucceed(params, result, null);
                            else
                                listener.onFailed(200, getCode(result), getMessage(result), null);
                        }
                    }
                });
            }
        }.send();
    }
}
