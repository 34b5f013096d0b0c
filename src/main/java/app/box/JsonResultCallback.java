/*
 * Forwards each message body delivered through the channel to the manager's upload-result handler
 * and always returns null as the reply.
 */
package app.box;

import app.box.core.bridge.MessageChannel;

import org.json.JSONObject;

public final class JsonResultCallback implements MessageChannel.MessageHandler {
    public final JcrcManager service;

    public JsonResultCallback(JcrcManager service) {
        this.service = service;
    }

    @Override
    public Object onResult(JSONObject body) {
        this.service.handleUploadResultPush(body);
        return null;
    }
}
