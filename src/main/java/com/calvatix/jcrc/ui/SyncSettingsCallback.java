/*
 * Forwards each MessageChannel JSON message unchanged to the activity's dispatchVolume and returns
 * null as the handler's result.
 */
package com.calvatix.jcrc.ui;

import app.box.core.bridge.MessageChannel;

import org.json.JSONObject;

public final class SyncSettingsCallback implements MessageChannel.MessageHandler {
    public final JcrcVideoAudioSyncControllerActivity activity;

    public SyncSettingsCallback(JcrcVideoAudioSyncControllerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object handleMessage(JSONObject json) {
        activity.dispatchVolume(json);
        return null;
    }


}
