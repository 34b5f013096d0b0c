/*
 * Listener for a share-code request, told of start and finish, plus success with JSON or failure
 * with code, message and raw JSON.
 */
package com.calvatix.framwork.box.callback;

import org.json.JSONObject;

public interface ShareCodeConnCallBack {
    void onStart();

    void onFinished();

    void onSucceed(JSONObject result);

    void onFailed(int code, String error, JSONObject originData);
}
