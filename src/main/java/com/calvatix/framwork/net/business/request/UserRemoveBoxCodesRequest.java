/*
 * Sends a batch unbinding request for a list of box codes and relays its outcome to a
 * RequestCallBack. The constructor turns the codes into one JSON string and stores it in JCParams.
 * requestData then builds an OkHttpNet whose observable posts those params to the batchUnBinding
 * URL, and whose observer translates HTTP callbacks into listener calls. A response that does
 * arrive is split again by the inherited isSucceed check into onSucceed or onFailed.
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
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.Observer;

import java.util.ArrayList;

public class UserRemoveBoxCodesRequest extends AbstractRequest<BaseRsp> {

    private static final String TAG = "UserRemoveBoxCodesRequest";
    /**
     * Built once when the class loads, so every request of this class uses the host value JCHost
     * returned at that moment.
     */
    private static final String URL = JCHost.getHostApi() + "/v1/api/user/batchUnBinding";

    private JCParams params;

    public UserRemoveBoxCodesRequest(ArrayList<String> boxCodes) {

        Gson gson = new Gson();

        // Gson turns the whole list into one JSON array string, for example ["A1","B2"], which is
        // sent as a single boxCodes parameter rather than as repeated fields.
        String params = gson.toJson(boxCodes);

        final JCParams.Builder builder = new JCParams.Builder(JCCode.ApiCode.USER_REMOVE_BOXCODES);
        builder.addParam("boxCodes", params);
        this.params = builder.create();
    }

    @Override
    public void requestData(final RequestCallBack<BaseRsp> listener) {
        // Each call to requestData creates and sends a new one-off OkHttpNet, and
        // OkHttpClient.doHttp makes the callbacks below run on the Android main thread.
        new OkHttpNet<BaseRsp>() {
            @Override
            public Observable<BaseRsp> getObservable(JCApi manager) {
                return manager.requestRemoveBoxCodes(URL, params.getParams());
            }

            @Override
            public Observer<BaseRsp> getObserver() {
                return new OkHttpSubscriber<BaseRsp>(new HttpCallBack<BaseRsp>() {
                    @Override
                    public void onCompleted() {
                        JCLog.i(TAG, "UserRemoveBoxCodesRequest  onCompleted()");
                        if (listener != null) {
                            listener.onFinished();
                        }
                    }

                    @Override
                    public void onError(int code, int subCode, String message) {
                        JCLog.i(TAG, "UserRemoveBoxCodesRequest onError() message = " + message);
                        if (listener != null) {
                            listener.onFailed(code, subCode, message, null);
                        }
                    }

                    @Override
                    public void onStart() {
                        JCLog.i(TAG, "UserRemoveBoxCodesRequest onStart()");
                        if (listener != null) {
                            listener.onStart();
                        }
                    }

                    @Override
                    public void onSuccess(BaseRsp result) {
                        JCLog.i(TAG, "UserRemoveBoxCodesRequest  onSuccess() result = " + result);
                        if (listener != null) {
                            if (isSucceed(result)) {
                                listener.onSucceed(params, result, null);
                            } else {
                                // A response that arrived but fails isSucceed is still reported as
                                // a failure, with 200 as the type plus the code and message read
                                // from it. Transport errors come through onError with -1 codes
                                // instead, so callers can tell the two apart.
                                listener.onFailed(200, getCode(result), getMessage(result), null);
                            }
                        }
                    }
                });
            }
        }.send();
    }
}
