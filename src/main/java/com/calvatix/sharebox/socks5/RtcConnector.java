/*
 * Negotiates a WebRTC peer connection to a box named by boxCode, using a WebSocket as the
 * signaling channel, and reports progress through RtcCallback. start() opens the WebSocket; when
 * it opens, a peer connection and a default data channel are made and a local offer is produced,
 * while offers, answers and candidates arriving on the socket are applied by handleSignal.
 * Outgoing descriptions and candidates are posted to a single-thread executor, which serializes
 * the WebSocket sends. The connector counts as connected only once the default data channel opens,
 * when stats decide whether the route is relayed or direct.
 */
package com.calvatix.sharebox.socks5;

import com.calvatix.framwork.JCDeviceManager;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.module.RequestData;
import com.calvatix.framwork.net.JCHost;
import com.calvatix.framwork.net.JCNetManager;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.util.DeviceUtil2;
import com.calvatix.sharebox.util.MapValues;
import com.google.gson.Gson;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * 连接管理类
 */
public class RtcConnector implements Closeable {
    private static final String TAG = "CONN.SOCK5.RtcConnector";

    /**
     * Label for extra channels from createDataChannel, e.g. Proxy_10000 for the first.
     */
    private static final String CHANNEL_LABEL_FORMAT = "Proxy_%s";
    private static final String CHANNEL_LABEL = "proxy_message";
    /**
     * Static, so labels stay distinct across every connector in the process.
     */
    private static final AtomicInteger channelCounter = new AtomicInteger(10000);

    private WebSocket webSocket;
    /**
     * One worker thread, so signals are sent in the order they were posted.
     */
    private final ExecutorService executor =
            Executors.newSingleThreadExecutor(r -> new Thread(r, "RtcExecutor"));
    private final ArrayList<PeerConnection.IceServer> iceServers = new ArrayList<>();
    private PeerConnectionFactory peerConnectionFactory;
    protected PeerConnection peerConnection;
    private DataChannel dataChannel = null;

    private String boxCode;
    /**
     * Goes to CONNECTING in start(), to CONNECTED when the default data channel opens, and back to
     * IDLE on failure, disconnect or close().
     */
    private int state = STATE_IDLE;
    private Gson gson = new Gson();
    /**
     * Null until the stats read after the default channel opens decide between "rtc_relay" and
     * "rtc_p2p".
     */
    private String connectionType;
    private RtcCallback callback;

    protected RtcConnector(String boxCode, RtcCallback callback) {
        String turnHost = JCHost.getHostTurn();
        // STUN and TURN settings can be replaced through system properties; the TURN host comes
        // from JCHost.
        iceServers.add(PeerConnection.IceServer.builder(System.getProperty("jc.rtc.stun", "stun:stun2.l.google.com:19302")).createIceServer());
        iceServers.add(PeerConnection.IceServer.builder(turnHost).setUsername(System.getProperty("jc.rtc.turn.user", "YOUR_TURN_USERNAME")).setPassword(System.getProperty("jc.rtc.turn.password", "YOUR_TURN_PASSWORD")).createIceServer());

        // Built here and again in start() if close() has cleared it.
        peerConnectionFactory = PeerConnectionFactory.builder()
                .setOptions(new PeerConnectionFactory.Options())
                .createPeerConnectionFactory();

        this.boxCode = boxCode;
        this.callback = callback;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public DataChannel createDataChannel() {
        // peerConnection is only set in the WebSocket onOpen callback, so this must be called
        // after signaling has opened.
        String label = String.format(CHANNEL_LABEL_FORMAT, channelCounter.getAndIncrement());
        DataChannel.Init init = new DataChannel.Init();
        return peerConnection.createDataChannel(label, init);
    }

    @Override
    public synchronized void close() {
        // A null factory marks the connector as already closed, so repeat calls return at once.
        if (peerConnectionFactory == null) {
            return;
        }
        // Children go first: the default channel, the signaling socket and the peer connection are
        // released before the factory that created them is disposed.
        RtcUtils.closeDataChannel(dataChannel);
        webSocket.close(1000, "RtcConnector. WebSocket restart.");
        RtcUtils.closePeerConnection(peerConnection);
        peerConnectionFactory.dispose();
        peerConnectionFactory = null;
        // Tasks already queued still run, but the executor takes no new ones after this.
        executor.shutdown();
        state = STATE_IDLE;
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    public boolean isConnected() {
        return state == STATE_CONNECTED;
    }

    protected void onIceStateChanged(PeerConnection.IceConnectionState state) {
        JCLog.i(TAG, String.format("IceConnectionChange: %s", state));


        // Only DISCONNECTED and FAILED act here; the signaling socket is closed because a lost
        // peer route leaves nothing more to negotiate.
        if (state == PeerConnection.IceConnectionState.DISCONNECTED
                || state == PeerConnection.IceConnectionState.FAILED) {
            callback.onDisconnected();
            webSocket.close(1000, "close ws as RTC disconnected");
        }
    }

    public void sendSignal(String uri, Map<String, String> payload) {
        // The send happens on the executor thread, so the caller does not wait on the WebSocket.
        runAsync(() -> sendWebSocketMessage(uri, payload));
    }

    void runAsync(Runnable switcher) {
        executor.submit(switcher);
    }


    /**
     * Runs on the WebSocket listener thread; a payload without a type, or with a type other than
     * the three below, is ignored.
     */
    private void handleSignal(Map<String, String> payload) {
        String type = payload.get("type");
        if (type == null) return;
        switch (type) {
            case "offer":
                JCLog.d(TAG, "ON OFFER: " + payload.get("sdp"));
                // For a remote offer the description is applied first and an answer is created;
                // LocalSdpObserver then sets it locally and sends it back.
                peerConnection.setRemoteDescription(new NoopSdpObserver(),
                        new SessionDescription(SessionDescription.Type.OFFER, payload.get("sdp")));
                peerConnection.createAnswer(new LocalSdpObserver(), new MediaConstraints());
                break;
            case "answer":
                JCLog.d(TAG, "ON ANSWER: " + payload.get("sdp"));
                peerConnection.setRemoteDescription(new NoopSdpObserver(),
                        new SessionDescription(SessionDescription.Type.ANSWER, payload.get("sdp")));
                break;
            case "candidate":
                JCLog.d(TAG, "ON CANDIDATE: " + payload.get("candidate"));
                // sdpMLineIndex travels as a string, so it is parsed here with -1 when missing or
                // unreadable.
                IceCandidate candidate =
                        new IceCandidate(payload.get("sdpMid"), MapValues.getIntOrDefault(payload, "sdpMLineIndex", -1), payload.get("candidate"));
                peerConnection.addIceCandidate(candidate);
                break;
        }
    }

    /**
     * 启动连接
     */
    public void start() {
        // State moves to CONNECTING before callback.onStarted so the callback already sees a
        // started connector.
        state = STATE_CONNECTING;
        if (peerConnectionFactory == null) {
            peerConnectionFactory = PeerConnectionFactory.builder()
                    .setOptions(new PeerConnectionFactory.Options())
                    .createPeerConnectionFactory();
        }
        callback.onStarted();
        connectWebSocket();
    }

    private void connectWebSocket() {
        JCLog.i(TAG, "Start connect to WebSocket.");
        OkHttpClient client = new OkHttpClient();
        // The handshake carries client identity, device id, channel, token, a timestamp and the
        // network type as headers.
        okhttp3.Request.Builder rb = new okhttp3.Request.Builder()
                .url(JCHost.getHostWs() + "/rtc/client/v1")
                .addHeader("User-Agent", JCNetManager.getUserAgent())
                .addHeader("x-jc-client", "jcandroid")
                .addHeader("x-jc-v", "3.4.06")
                .addHeader("x-jc-c", MyApplication.getInstance().getChannel())
                .addHeader("x-jc-did", JCDeviceManager.getInstance().getID())
                .addHeader("x-jc-t", String.valueOf(System.currentTimeMillis()))
                .addHeader("x-jc-token", JCDbManager.getInstance().getJCToken())
                .addHeader("x-jc-env", DeviceUtil2.getNetworkTypeName());

        // newWebSocket returns at once; the listener callbacks drive everything that follows.
        webSocket = client.newWebSocket(rb.build(), createWebSocketListener());
    }

    private WebSocketListener createWebSocketListener() {
        return new WebSocketListener() {
            @Override
            public void onClosed(@NotNull WebSocket webSocket, int code, @NotNull String reason) {
                super.onClosed(webSocket, code, reason);
                JCLog.i(TAG, "WebSocket Closed: " + reason);
            }

            @Override
            public void onFailure(@NotNull WebSocket webSocket, @NotNull Throwable t, @Nullable Response response) {
                super.onFailure(webSocket, t, response);
                JCLog.i(TAG, "WebSocket failure: " + response);
                t.printStackTrace();

                callback.onFailure();

                close();
            }

            @Override
            public void onMessage(@NotNull WebSocket webSocket, @NotNull String text) {
                super.onMessage(webSocket, text);
                JCLog.d(TAG, "(WebSocket)<<<: " + text);
                // Only the payload of the decoded RequestData is used.
                RequestData data = new Gson().fromJson(text, RequestData.class);
                handleSignal(data.payload);
            }

            @Override
            public void onOpen(@NotNull WebSocket webSocket, @NotNull Response response) {
                super.onOpen(webSocket, response);
                JCLog.i(TAG, "WebSocket connected: " + response);
                // The peer connection is created only once signaling is open, so candidates it
                // gathers have a channel to go out on.
                peerConnection = peerConnectionFactory.createPeerConnection(iceServers, new PeerObserver());

                JCLog.i(TAG, "Try create default data channel.");
                DataChannel.Init init = new DataChannel.Init();

                // The default channel is added before the offer so the offer negotiates data
                // transport; its observer is what marks the connector connected.
                dataChannel = peerConnection.createDataChannel(CHANNEL_LABEL, init);
                dataChannel.registerObserver(new DataChannelObserver(dataChannel));

                // This side is the offerer; the box's reply arrives as an "answer" in
                // handleSignal.
                peerConnection.createOffer(new LocalSdpObserver(), new MediaConstraints());
            }
        };
    }

    /**
     * Returns the named stat member cast to String, or null when the member is absent.
     */
    static String getStat(RTCStats stats, String name) {
        return (String) stats.getMembers().get(name);
    }

    private void sendLocalSdp(SessionDescription sdp) {
        Map<String, String> payload = new HashMap<>();
        // Offers and answers share one signaling URI; "style" marks the exchange as a proxy
        // connection and boxCode selects the peer.
        payload.put("type", sdp.type.canonicalForm());
        payload.put("style", "proxy");
        payload.put("sdp", sdp.description);
        payload.put("boxCode", boxCode);
        JCLog.d(TAG, "onLocalSDP " + sdp.description);
        sendSignal("jcws://jccontroller/v2/signal/connect", payload);
    }

    private void sendIceCandidate(IceCandidate iceCandidate) {
        Map<String, String> payload = new HashMap<>();
        // The index is turned into text because the payload map holds only strings.
        payload.put("sdpMLineIndex", "" + iceCandidate.sdpMLineIndex);
        payload.put("sdpMid", iceCandidate.sdpMid);
        payload.put("candidate", iceCandidate.sdp);
        payload.put("style", "proxy");
        payload.put("type", "candidate");
        payload.put("boxCode", boxCode);
        JCLog.d(TAG, "onLocalIceCandidate: " + iceCandidate.sdp);
        sendSignal("jcws://jccontroller/v2/signal/connect", payload);
    }

    /**
     * @param uri  有协议头：jcws://
     * @param data 数据
     */
    private void sendWebSocketMessage(final String uri, final Map data) {
        // Each message gets a fresh random reqNo.
        RequestData _data = new RequestData();
        _data.uri = uri;
        _data.reqNo = UUID.randomUUID().toString();
        _data.payload = data;

        String jsonData = gson.toJson(_data);

        JCLog.d(TAG, "(WebSocket)>>>: " + jsonData);
        webSocket.send(jsonData);
    }

    public interface RtcCallback {
        /**
         * 连接成功
         */
        void onConnected();

        /**
         * 连接失败
         */
        void onFailure();

        /**
         * 连接断开
         */
        void onDisconnected();

        /**
         * 连接开始
         */
        void onStarted();
    }

    /**
     * Used for setRemoteDescription and setLocalDescription, whose outcomes are ignored.
     */
    static class NoopSdpObserver implements SdpObserver {
        @Override
        public void onCreateSuccess(SessionDescription sessionDescription) {
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String s) {
        }

        @Override
        public void onSetFailure(String s) {
        }
    }

    /**
     * WebRTC calls these on its own threads; ICE state and new candidates are re-posted to the
     * executor before being handled.
     */
    class PeerObserver implements PeerConnection.Observer {

        @Override
        public void onSignalingChange(PeerConnection.SignalingState signalingState) {
            JCLog.i(TAG, String.format("SignalingChange: %s", signalingState));
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
            runAsync(() -> handleIceState(iceConnectionState));
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
            JCLog.i(TAG, "onIceConnectionReceivingChange: " + receiving);
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
            JCLog.i(TAG, String.format("IceGatheringChange: %s", iceGatheringState.name()));
        }

        @Override
        public void onIceCandidate(IceCandidate iceCandidate) {
            runAsync(() -> sendCandidate(iceCandidate));
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
            JCLog.i(TAG, "onIceCandidatesRemoved");
        }

        @Override
        public void onAddStream(MediaStream mediaStream) {
        }

        @Override
        public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
        }

        @Override
        public void onRemoveStream(MediaStream mediaStream) {
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {
            JCLog.e(TAG, "Unexpected call of onDataChannel");
        }

        @Override
        public void onRenegotiationNeeded() {
        }

        @Override
        public void onConnectionChange(PeerConnection.PeerConnectionState newState) {
            JCLog.i(TAG, "onConnectionChange: " + newState);

            // CONNECTED is ignored here because the connector becomes connected only when the
            // default data channel opens.
            switch (newState) {
                case CONNECTED:
                    break;
                case FAILED:
                    state = STATE_IDLE;
                    callback.onFailure();
                    break;
                case DISCONNECTED:
                case CLOSED:
                    state = STATE_IDLE;
                    callback.onDisconnected();
            }
        }

        private void sendCandidate(final IceCandidate iceCandidate) {
            sendIceCandidate(iceCandidate);
        }

        private void handleIceState(final PeerConnection.IceConnectionState iceConnectionState) {
            onIceStateChanged(iceConnectionState);
        }
    }

    class DataChannelObserver implements DataChannel.Observer {
        DataChannel channel;
        private CountDownLatch openLatch = new CountDownLatch(1);

        DataChannelObserver(DataChannel dataChannel) {
            this.channel = dataChannel;
        }

        @Override
        public void onBufferedAmountChange(long l) {
        }

        @Override
        public void onStateChange() {
            if (channel == null) return;
            DataChannel.State state = channel.state();

            JCLog.i(TAG, String.format("DataChannel %s state: %s", channel.label(), state));

            // Only the default channel changes connector state; transitions of other channels are
            // just logged.
            if (channel != dataChannel) return;

            switch (state) {
                case OPEN:
                    openLatch.countDown();
                    // getStats answers asynchronously, so connectionType may still be null when
                    // onConnected runs just below.
                    peerConnection.getStats(report -> handleStatsReport(report));
                    RtcConnector.this.state = STATE_CONNECTED;
                    callback.onConnected();
                    break;
                case CLOSING:
                    break;
                case CLOSED:
                    callback.onDisconnected();
                    break;
                case CONNECTING:
                    break;
            }
        }

        /**
         * Finds the transport entry, follows selectedCandidatePairId to the candidate pair, then
         * the pair's local and remote candidate ids to read each side's type and IP; any missing
         * link throws NullPointerException, caught below, leaving connectionType unchanged.
         */
        private void handleStatsReport(RTCStatsReport statsReport) {
            try {
                Map<String, RTCStats> statsMap = statsReport.getStatsMap();
                Iterator<String> keys = statsMap.keySet().iterator();

                int count = 0;
                while (keys.hasNext()) {
                    String key = keys.next();
                    RTCStats stats = statsMap.get(key);

                    if (stats.getType().equals("transport")) {
                        // A second transport entry throws into the catch below, ending the scan
                        // with the type taken from the first.
                        if (count > 0) {
                            throw new NullPointerException();
                        }

                        count++;
                        RTCStats pair = statsMap.get(getStat(stats, "selectedCandidatePairId"));
                        stats = statsMap.get(getStat(pair, "localCandidateId"));
                        String localType = getStat(stats, "candidateType");
                        String localIp = getStat(stats, "ip");
                        stats = statsMap.get(getStat(pair, "remoteCandidateId"));
                        String remoteType = getStat(stats, "candidateType");
                        String remoteIp = getStat(stats, "ip");

                        JCLog.d(TAG, String.format("local %s:%s | remote %s:%s", localType, localIp, remoteType, remoteIp));

                        // A relay candidate on either end means traffic goes through TURN, e.g.
                        // local "host" with remote "relay" gives "rtc_relay"; only both sides
                        // non-relay gives "rtc_p2p".
                        if (localType.equals("relay") || remoteType.equals("relay")) {
                            connectionType = "rtc_relay";
                        } else {
                            connectionType = "rtc_p2p";
                        }
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMessage(DataChannel.Buffer buffer) {
        }
    }

    /**
     * Serves both the local offer and the local answer; create and set failures are only logged
     * and no callback is notified.
     */
    class LocalSdpObserver implements SdpObserver {

        @Override
        public void onCreateSuccess(SessionDescription sessionDescription) {
            runAsync(() -> setLocalAndSend(sessionDescription));
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String error) {
            JCLog.i(TAG, error);
        }

        @Override
        public void onSetFailure(String error) {
            JCLog.i(TAG, error);
        }

        private void setLocalAndSend(final SessionDescription sessionDescription) {
            // The description is applied locally before it is sent, so the remote answer or
            // candidates that follow find it in place.
            peerConnection.setLocalDescription(new NoopSdpObserver(), sessionDescription);
            sendLocalSdp(sessionDescription);
        }
    }
}
