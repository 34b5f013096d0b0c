/*
 * Sends a JSON reply from the box service through overridable hooks. onPrepare and onRawResponse
 * run on the caller's thread; then, unless setCancelled(true) was called, the rest runs on the
 * activity's UI thread. There a null reply shows a connection-error toast. Otherwise the body is
 * parsed for its code: zero goes to onSuccessResponse and any other value to onErrorResponse.
 */
package com.calvatix.sharebox.util;

import android.app.Activity;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.entity.BoxBaseRsponse;
import com.google.gson.Gson;

import org.json.JSONObject;

public class BoxResponseUtil {
    private static final String TAG = "BoxResponseUtil";

    /**
     * When set, handleResponse returns right after onRawResponse, so no UI-thread work and no
     * success or error hook runs.
     */
    private boolean isCancelled = false;

    private Activity activity;

    private Gson gson;

    public BoxResponseUtil(Activity context) {
        JCLog.i(TAG, " ==BoxResponseUtil=context=" + context);
        this.activity = context;
        gson = new Gson();
    }

    /**
     * Leaves activity and gson null, while handleResponse and showConnectError both dereference
     * activity and gson.
     */
    public BoxResponseUtil() {

    }

    public void onResponseReceived() {

    }

    public void onRawResponse(JSONObject response) {

    }

    public void onErrorResponse(int errorCode) {

    }

    public void onSuccessResponse(JSONObject response) {

    }

    public void onPrepare() {

    }

    public void onResponse(JSONObject response) {
        handleResponse(response, true);
    }

    /**
     * isCancel only decides whether code 1001 also shows a fixed toast before onErrorResponse;
     * onResponse always passes true.
     */
    public void handleResponse(final JSONObject response, final boolean isCancel) {
        JCLog.i(TAG, " ==BoxResponseUtil=handleBoxResponse=" + response);

        onPrepare();
        onRawResponse(response);

        if (isCancelled) {
            return;
        }

        JCLog.i(TAG, " ==BoxResponseUtil=mContext=" + activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JCLog.i(TAG, " ==BoxResponseUtil=run=" + response);
                onResponseReceived();

                if (null == response) {
                    JCLog.i(TAG, "BoxResponseUtil Null Response ");
                    showConnectError();
                    return;
                }

                // Only the code of the parsed body is checked; the hooks receive the original
                // JSONObject.
                BoxBaseRsponse boxBaseRsponse = gson.fromJson(response.toString(), BoxBaseRsponse.class);
                if (boxBaseRsponse.getCode() == 0) {//服务获取数据成功
                    JCLog.i(TAG, "BoxResponseUtil Success Response = " + response.toString());
                    onSuccessResponse(response);
                } else {//异常code
                    JCLog.i(TAG, "BoxResponseUtil Error Response " + new Gson().toJson(boxBaseRsponse));
                    if (boxBaseRsponse.getCode() == 1001 && isCancel) {
                        JCToast.show("文件或文件夹已存在");
                    }
                    onErrorResponse(boxBaseRsponse.getCode());
                }
            }
        });
    }

    public void showConnectError() {
        JCToast.show(activity.getResources().getString(R.string.cannot_connect_box));
    }

    public void setCancelled(boolean cancel) {
        this.isCancelled = cancel;
    }
}
