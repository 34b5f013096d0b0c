/*
 * Result callback for a cache read: onSucceed gets the cached JSON, onFailed a tag string.
 */
package com.calvatix.framwork.box.callback;

import org.json.JSONObject;

public interface CacheCallBack {
    void onSucceed(JSONObject jsonObject);
    void onFailed(String tag);
}
