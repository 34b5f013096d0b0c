package com.calvatix.sharebox.rtcvideo;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Hands the live video's local signalling to whoever sends it to the camera's side: the offer once
 * it is made, then every local ICE candidate.
 */
public interface SignalCallback {
    void onLocalDescription(SessionDescription sdp);

    void onIceCandidate(IceCandidate iceCandidate);
}
