/*
 * Bridges a MessageChannel message to the sync controller activity by passing its JSON to
 * dispatchPlayerState, and returns null as the handler result.
 */
package com.calvatix.jcrc.ui;

import app.box.core.bridge.MessageChannel;

import org.json.JSONObject;

public final class SyncLatencyCallback implements MessageChannel.MessageHandler {
    public final JcrcVideoAudioSyncControllerActivity activity;

    public SyncLatencyCallback(JcrcVideoAudioSyncControllerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object handleMessage(JSONObject json) {
        activity.dispatchPlayerState(json);
        return null;
    }
}
