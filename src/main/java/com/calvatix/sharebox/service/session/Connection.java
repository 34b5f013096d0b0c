/*
 * Contract for a message connection: send, start, close, a type name, and an observer told of
 * connects, disconnects and incoming messages.
 */
package com.calvatix.sharebox.service.session;

public interface Connection {
    interface Observer {
        void onConnected();
        void onDisconnected(String reason);
        void onMessage(Msg msg);
    }

    void send(Msg msg);
    void start();
    void close();
    String type();
}
