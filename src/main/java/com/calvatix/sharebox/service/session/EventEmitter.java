/*
 * Keeps listeners per event name, each under a random key returned by on() so the caller can later
 * remove just that listener with off(event, key); emit() hands a JSONObject to every listener of
 * the event.
 */
package com.calvatix.sharebox.service.session;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EventEmitter {
    private HashMap<String, HashMap<String, Listener>> listenerMap = new HashMap<>();
    /**
     * on() returns null after this many key collisions; zero or less makes every registration
     * fail.
     */
    private int maxAddListenerRetry = 32;

    /**
     * A non-JSON message is wrapped as {"data": message}; a null message reaches listeners as
     * null, and events with no listeners are ignored.
     */
    public void emit(String event, Object message) {
        HashMap<String, Listener> listeners = listenerMap.get(event);
        if (listeners != null) {
            try {
                JSONObject args = null;
                if (message != null) {
                    if (message instanceof JSONObject) {
                        args = (JSONObject) message;
                    } else {
                        args = new JSONObject().putOpt("data", message);
                    }
                }

                // Iterating over a copy lets a listener call on() or off() for this event while it
                // is being emitted.
                for (Listener listener :
                        new ArrayList<>(listeners.values())) {

                    listener.onEvent(args);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public int getMaxAddListenerRetry() {
        return maxAddListenerRetry;
    }

    public void off(String event, String key) {
        HashMap<String, Listener> map = listenerMap.get(event);
        if (map != null) {
            map.remove(key);
        }
    }

    public String on(String event, Listener listener) {
        HashMap<String, Listener> map = listenerMap.get(event);
        if (map == null) {
            map = new HashMap<String, Listener>();
            listenerMap.put(event, map);
        }
        String key = null;
        // Each try draws an 8-character key and keeps the first one not already used for this
        // event.
        for (int i = 0; i < maxAddListenerRetry; i++) {
            key = Utils.randStr(8);
            if (!map.containsKey(key)) {
                map.put(key, listener);
                return key;
            }
        }
        return null;
    }

    public void setMaxAddListenerRetry(int maxAddListenerRetry) {
        this.maxAddListenerRetry = maxAddListenerRetry;
    }

    public void off(String event) {
        listenerMap.remove(event);
    }

    public void off() {
        listenerMap.clear();
    }

    public interface Listener {
        void onEvent(JSONObject args);
    }

}
