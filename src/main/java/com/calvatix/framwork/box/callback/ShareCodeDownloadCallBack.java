/*
 * Download listener whose every method carries the path, so one listener can tell several
 * downloads apart; onProcress reports current and total amounts and a done flag, and success or
 * failure end with JSON.
 */
package com.calvatix.framwork.box.callback;

import org.json.JSONObject;

public interface ShareCodeDownloadCallBack {
    void onStart(String path);
    void onFinished(String path);
    void onProcress(String path, long current, long total, boolean done);
    void onSucceed(String path, JSONObject result);
    void onFailed(String path, int code, String error, JSONObject originData);
}
