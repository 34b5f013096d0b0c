/*
 * Fetches the box list from the getBoxList endpoint and passes the BaseRsp<UserBoxListRsp> body to
 * a RequestCallBack. The caller supplies no request data, and the params field carries only the
 * USER_BOX_LIST api code. requestData builds an anonymous OkHttpNet whose getObservable calls
 * JCApi.requestUserBoxList with that URL, and whose getObserver maps HttpCallBack events onto the
 * listener. It then calls send().
 */
package com.calvatix.framwork.net.business.request;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCApi;
import com.calvatix.framwork.net.JCCode;
import com.calvatix.framwork.net.JCHost;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.UserBoxListRsp;
import com.calvatix.framwork.net.callback.HttpCallBack;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.framwork.net.okhttp.OkHttpNet;
import com.calvatix.framwork.net.okhttp.OkHttpSubscriber;

import io.reactivex.Observable;
import io.reactivex.Observer;

public class UserBoxListRequest extends AbstractRequest<UserBoxListRsp> {
    private static final String TAG = "UserBoxListRequest";
    private static final String URL = JCHost.getHostApi() + "/v1/api/user/getBoxList";
    /**
     * Created when the field is initialised, with no parameters added, so every instance sends
     * identical JCParams; this same object is what onSucceed receives back.
     */
    private JCParams params = new JCParams.Builder(JCCode.ApiCode.USER_BOX_LIST).create();

    @Override
    public void requestData(final RequestCallBack<UserBoxListRsp> listener) {
        // Each requestData call creates a new OkHttpNet, so calling it twice on one instance sends
        // two independent requests with the same params.
        new OkHttpNet() {

            @Override
            public Observable<BaseRsp<UserBoxListRsp>> getObservable(JCApi manager) {
                return manager.requestUserBoxList(URL, params.getParams());
            }

            @Override
            public Observer getObserver() {
                return new OkHttpSubscriber<BaseRsp<UserBoxListRsp>>(new HttpCallBack<BaseRsp<UserBoxListRsp>>() {

                    @Override
                    public void onCompleted() {
                        JCLog.i(TAG, TAG + "  onCompleted()");
                        if (null != listener) {
                            listener.onFinished();
                        }
                    }

                    @Override
                    public void onError(int httpCode, int code, String msg) {
                        JCLog.i(TAG, TAG + "  onError() message = " + msg);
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
                    public void onSuccess(BaseRsp<UserBoxListRsp> result) {
                        JCLog.i(TAG, TAG + "  onSuccess() result = " + result);
                        if (null != listener) {
                            // onSucceed is reached only when isSucceed accepts the body. A
                            // rejected body still arrives at the listener as onFailed, with 200 as
                            // the HTTP code and the body's own code and message.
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
