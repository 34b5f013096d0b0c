/*
 * Runs one receive-only WebRTC video session. start() builds the factory and peer connection on a
 * private thread and creates an offer; the offer and each local ICE candidate go to the
 * SignalCallback. onSignal() applies the far side's answer and candidates on that same thread. The
 * remote video track is attached to the renderer. ICE state changes set videoReady and trigger the
 * ready or disconnected runnables. stop() tears everything down on the thread after all pending
 * work.
 */
package com.calvatix.sharebox.rtcvideo;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCHost;

import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * One receive-only WebRTC video session with a camera. start() makes the offer and hands it, and
 * every local candidate, to the SignalCallback; onSignal() takes the far side's answer and
 * candidates. The remote video track is drawn into the renderer. All WebRTC work runs on one
 * thread, in the order it was asked for.
 */
public class RtcVideoController {
    private static final String TAG = "RtcVideoController";

    /**
     * A single worker thread runs every posted task in turn. Because start() and onSignal() post
     * to it, a signal posted after start() always sees the connection that connect() built.
     */
    private final ExecutorService executor =
            Executors.newSingleThreadExecutor(r -> new Thread(r, "RtcVideo"));
    private final SignalCallback signal;
    private final SurfaceViewRenderer renderer;
    private final EglBase eglBase;
    private Runnable onVideoReady;
    private Runnable onDisconnected;
    private PeerConnectionFactory factory;
    private PeerConnection peerConnection;
    private VideoTrack remoteTrack;
    /**
     * Both flags are volatile because handleTimeout and stop read or write them from the caller's
     * thread, while WebRTC callbacks and the worker read them from others.
     */
    private volatile boolean videoReady;
    private volatile boolean stopped;

    public RtcVideoController(SignalCallback signal, SurfaceViewRenderer renderer, EglBase eglBase) {
        this.signal = signal;
        this.renderer = renderer;
        this.eglBase = eglBase;
    }

    public RtcVideoController setOnVideoReady(Runnable onVideoReady) {
        this.onVideoReady = onVideoReady;
        return this;
    }

    public RtcVideoController setOnDisconnected(Runnable onDisconnected) {
        this.onDisconnected = onDisconnected;
        return this;
    }

    /** Builds the peer connection and makes the offer; the answer comes in through onSignal. */
    public void start() {
        executor.execute(this::connect);
    }

    private void connect() {
        if (stopped) {
            return;
        }
        try {
            List<PeerConnection.IceServer> iceServers = new ArrayList<>();
            // The STUN server can be replaced through a system property; otherwise the built-in
            // default is used.
            iceServers.add(PeerConnection.IceServer.builder(System.getProperty("jc.rtc.stun", "stun:stun2.l.google.com:19302")).createIceServer());
            // The TURN host comes from JCHost, and its user name and password come from system
            // properties with fixed defaults.
            iceServers.add(PeerConnection.IceServer.builder(JCHost.getHostTurn())
                    .setUsername(System.getProperty("jc.rtc.turn.user", "YOUR_TURN_USERNAME"))
                    .setPassword(System.getProperty("jc.rtc.turn.password", "YOUR_TURN_PASSWORD")).createIceServer());
            // The decoder factory shares the renderer's EGL context, so decoded frames can be
            // drawn into the SurfaceViewRenderer.
            factory = PeerConnectionFactory.builder()
                    .setOptions(new PeerConnectionFactory.Options())
                    .setVideoDecoderFactory(new DefaultVideoDecoderFactory(eglBase.getEglBaseContext()))
                    .createPeerConnectionFactory();
            PeerConnection.RTCConfiguration config = new PeerConnection.RTCConfiguration(iceServers);
            config.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
            peerConnection = factory.createPeerConnection(config, new PeerObserver());
            // A receive-only video transceiver makes the offer ask only to receive video, with
            // nothing sent from this side.
            peerConnection.addTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO,
                    new RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.RECV_ONLY));
            peerConnection.createOffer(new OfferObserver(), new MediaConstraints());
        } catch (Throwable t) {
            // Without a peer connection there is no video: the page is told as for a lost link.
            JCLog.e(TAG, "connect() failed: " + t);
            disconnected();
        }
    }

    /** A signalling message from the camera's side: its answer or one of its candidates. */
    public void onSignal(Map<String, String> payload) {
        executor.execute(() -> handleSignal(payload));
    }

    private void handleSignal(Map<String, String> payload) {
        // Signals that arrive before connect() has run, after it failed, or after stop() are
        // dropped.
        if (payload == null || peerConnection == null || stopped) {
            return;
        }
        String type = payload.get("mtype");
        if ("answer".equals(type)) {
            peerConnection.setRemoteDescription(new LoggingSdpObserver("remote"),
                    new SessionDescription(SessionDescription.Type.ANSWER, payload.get("sdp")));
        } else if ("candidate".equals(type)) {
            // A missing sdpMLineIndex is taken as 0; "1" becomes line index 1.
            String index = payload.get("sdpMLineIndex");
            peerConnection.addIceCandidate(new IceCandidate(payload.get("sdpMid"),
                    index == null ? 0 : Integer.parseInt(index), payload.get("candidate")));
        }
    }

    /** Runs busy when the video has not come up by the time the page gives up waiting. */
    public void handleTimeout(Runnable busy) {
        // Runs on the caller's thread. If ICE reached CONNECTED first, videoReady is already true
        // and busy is not run.
        if (!videoReady && !stopped) {
            busy.run();
        }
    }

    /**
     * stopped is set first so connect or signal tasks still queued return early. Cleanup is posted
     * behind them, removing the sink before closing and disposing the connection and then the
     * factory. shutdown() lets queued tasks finish but refuses new ones.
     */
    public void stop() {
        stopped = true;
        executor.execute(() -> {
            if (remoteTrack != null) {
                remoteTrack.removeSink(renderer);
                remoteTrack = null;
            }
            if (peerConnection != null) {
                peerConnection.close();
                peerConnection.dispose();
                peerConnection = null;
            }
            if (factory != null) {
                factory.dispose();
                factory = null;
            }
        });
        executor.shutdown();
    }

    /**
     * Runs on whichever thread reports the loss: the worker after a failed connect, or the thread
     * delivering the ICE state change.
     */
    private void disconnected() {
        if (onDisconnected != null) {
            onDisconnected.run();
        }
    }

    /**
     * After stop() has shut the executor down, late WebRTC callbacks would be refused; the
     * rejection is caught and the task is dropped.
     */
    private void runOnRtcThread(Runnable task) {
        try {
            executor.execute(task);
        } catch (RejectedExecutionException e) {
            JCLog.i(TAG, "session stopped, task dropped");
        }
    }

    /**
     * The offer's success callback moves to the worker thread. It checks for null because stop()
     * may already have disposed the connection. The local description is set before the offer is
     * handed to the SignalCallback.
     */
    private class OfferObserver extends LoggingSdpObserver {
        OfferObserver() {
            super("offer");
        }

        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            runOnRtcThread(() -> {
                if (peerConnection == null) {
                    return;
                }
                peerConnection.setLocalDescription(new LoggingSdpObserver("local"), sdp);
                signal.onLocalDescription(sdp);
            });
        }
    }

    /**
     * Base observer that ignores successes and logs failures, tagged with which step failed.
     */
    private static class LoggingSdpObserver implements SdpObserver {
        private final String what;

        LoggingSdpObserver(String what) {
            this.what = what;
        }

        @Override
        public void onCreateSuccess(SessionDescription sdp) {
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String error) {
            JCLog.e(TAG, what + " create failed: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            JCLog.e(TAG, what + " set failed: " + error);
        }
    }

    private class PeerObserver implements PeerConnection.Observer {
        @Override
        public void onSignalingChange(PeerConnection.SignalingState state) {
        }

        /**
         * videoReady is set before onVideoReady runs, so a timeout checked afterwards does not
         * report busy. DISCONNECTED and FAILED both lead to the disconnected callback.
         */
        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
            JCLog.i(TAG, "ice: " + state);
            if (state == PeerConnection.IceConnectionState.CONNECTED) {
                videoReady = true;
                if (onVideoReady != null) {
                    onVideoReady.run();
                }
            } else if (state == PeerConnection.IceConnectionState.DISCONNECTED
                    || state == PeerConnection.IceConnectionState.FAILED) {
                disconnected();
            }
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState state) {
        }

        @Override
        public void onIceCandidate(IceCandidate candidate) {
            // Candidates are passed to the SignalCallback directly on the callback's thread, not
            // through the worker.
            signal.onIceCandidate(candidate);
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
        }

        @Override
        public void onAddStream(MediaStream stream) {
        }

        @Override
        public void onRemoveStream(MediaStream stream) {
        }

        @Override
        public void onDataChannel(DataChannel channel) {
        }

        @Override
        public void onRenegotiationNeeded() {
        }

        @Override
        public void onAddTrack(RtpReceiver receiver, MediaStream[] streams) {
            // Only video tracks are attached, on the worker thread, so assigning remoteTrack is
            // ordered with its removal in stop().
            MediaStreamTrack track = receiver.track();
            if (track instanceof VideoTrack) {
                runOnRtcThread(() -> {
                    remoteTrack = (VideoTrack) track;
                    remoteTrack.addSink(renderer);
                });
            }
        }
    }
}
