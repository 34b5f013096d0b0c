/*
 * Hands each incoming MessageChannel JSON message to the sync controller activity's
 * dispatchProgress and returns null as the handler's result.
 */
package com.calvatix.jcrc.ui;

import app.box.core.bridge.MessageChannel;

import org.json.JSONObject;

public final class SyncStatusCallback implements MessageChannel.MessageHandler {
    public final JcrcVideoAudioSyncControllerActivity activity;

    public SyncStatusCallback(JcrcVideoAudioSyncControllerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object handleMessage(JSONObject json) {
        activity.dispatchProgress(json);
        return null;
    }
}
