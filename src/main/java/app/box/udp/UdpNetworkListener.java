package app.box.udp;

import org.json.JSONObject;

/**
 * Result of one request sent through MessageChannel. Called on the main thread; onFinally comes
 * last, after the reply or the timeout.
 */
public interface UdpNetworkListener {
    void onBusinessSuccess(JSONObject object);

    void onBusinessTimeout();

    void onFinally();
}
