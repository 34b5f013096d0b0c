/*
 * Callback type with empty success and error hooks for subclasses to override.
 */
package com.calvatix.sharebox.util;

import org.json.JSONObject;

public class BoxResponseCallback {
    public void onSuccess(JSONObject response) {

    }

    public void onError(int errorCode) {

    }
}
