/*
 * Listener for a box request, told of its start and finish and of success with JSON or failure
 * with code, message and raw JSON.
 */
package com.calvatix.framwork.box.callback;

import org.json.JSONObject;

public interface ConnectCallBack {
    void onStart();
    void onFinished();
    void onSucceed(JSONObject result);
    void onFailed(int errorCode, String errorMsg, JSONObject originData);
}
