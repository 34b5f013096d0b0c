/*
 * Static helpers for releasing WebRTC objects, spotting the IPv4 loopback literal and holding a
 * call id per thread.
 */
package com.calvatix.sharebox.socks5;

import java.net.InetAddress;

import org.webrtc.DataChannel;
import org.webrtc.PeerConnection;

public class RtcUtils {


    public static final String CALL_ID_HEADER = "X-CALL_ID";

    /**
     * Each thread sees its own value, null until setCallId runs on that thread.
     */
    protected static final ThreadLocal<String> callIdHolder = new ThreadLocal<>();


    public static final void closeDataChannel(DataChannel channel) {
        if (channel == null) return;

        // Each step has its own try so a failure in one still lets the rest run; a null channel is
        // ignored.
        try {
            channel.unregisterObserver();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        try {
            channel.close();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        try {
            channel.dispose();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    public static final void closePeerConnection(PeerConnection peerConnection) {
        if (peerConnection != null) {
            peerConnection.close();
        }
    }

    public static final String getCallId() {
        return callIdHolder.get();
    }

    public static final boolean isLocalAddress(InetAddress address) {
        if (address == null) return false;

        return "127.0.0.1".equals(address.getHostAddress());
    }

    public static void setCallId(String callId) {
        callIdHolder.set(callId);
    }
}
