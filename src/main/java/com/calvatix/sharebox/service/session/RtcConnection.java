/*
 * Carries framed messages between two peers over one WebRTC data channel and reports connection
 * changes to an Observer. start() builds the peer connection from a shared factory and ICE server
 * list. The offering side then calls initiate(), and both sides feed signalling JSON into
 * recvSignal() while local SDP and ICE candidates leave through the abstract hooks.
 * Peer-connection events, SDP results, received data and all observer notifications run on one
 * shared single-thread executor. Once the channel opens, a stats query classifies the transport
 * and marks the connection connected; send() then cuts messages into headed slices that recv()
 * reassembles.
 */
package com.calvatix.sharebox.service.session;

import android.os.SystemClock;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCHost;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsCollectorCallback;
import org.webrtc.RTCStatsReport;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public abstract class RtcConnection implements Connection{

    /**
     * Process-wide state used by every connection: one worker thread that serializes callback
     * handling, one PeerConnectionFactory and an ICE list holding one STUN entry and one TURN
     * entry whose address comes from JCHost.
     */
    private static class RtcCommon{
        /**
         * With a single thread, tasks from all connections run one at a time in submission order,
         * so the handlers never overlap.
         */
        private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "RtcExecutor"));

        private final PeerConnectionFactory factory;
        private final ArrayList<PeerConnection.IceServer> iceServers = new ArrayList<>();

        RtcCommon(){

            String turnIp = JCHost.getHostTurn();

            String stun1 = "stun:stun2.l.google.com:19302";
            iceServers.add(PeerConnection.IceServer.builder(stun1).createIceServer());

            String username = "YOUR_TURN_USERNAME";
            String password = "YOUR_TURN_PASSWORD";

            PeerConnection.IceServer ice2 = PeerConnection.IceServer.builder(turnIp).setUsername(username).setPassword(password).createIceServer();
            iceServers.add(ice2);

            PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
            factory = PeerConnectionFactory.builder().setOptions(options).createPeerConnectionFactory();
        }

        void execute(Runnable runnable){
            // The returned Future is dropped, so an exception thrown inside a task stays in it and
            // is not propagated; onMessage therefore catches and prints its own errors.
            executor.submit(runnable);
        }
    }

	/**
	 * Maximum payload bytes per slice; a 150000-byte message goes out as slices of 65536, 65536
	 * and 18928 bytes.
	 */
	private static final int DEFAULT_SLICE_SIZE = 64 * 1024;
	private static final String TAG = "RtcConnection";

	/**
	 * Built when the class is initialized, so the factory and ICE list exist before any instance
	 * calls start().
	 */
	private static final RtcCommon rtcCommon = new RtcCommon();

    /**
     * Flipped once by close(), after which recvSignal() ignores input.
     */
    private final AtomicBoolean closed = new AtomicBoolean(false);
    /**
     * Set by the first stats delivery and cleared by channel CLOSED, ICE DISCONNECTED/FAILED or
     * close(); compareAndSet at each site makes onConnected and onDisconnected fire once per
     * transition.
     */
    private final AtomicBoolean connected = new AtomicBoolean(false);

	/**
	 * Reused for every slice: writeBuffer resets it, and send() copies it out with toByteArray()
	 * before the next slice is built.
	 */
	private ByteArrayOutputStream baos;
	private DataOutputStream outputStream;

    private final String id;
    private final String logtag;

    private RTCStatsReport report;
    protected PeerConnection connection;
    protected Observer observer;
    private DataChannel dataChannel;

    private String transportType;

    public RtcConnection(Observer observer){
	    // The first four characters of a random UUID, used only to tell connections apart in log
	    // tags.
	    this.id = UUID.randomUUID().toString().substring(0, 4);
	    this.logtag = "RTCC_" + this.id;

	    this.observer = observer;
		this.baos = new ByteArrayOutputStream();
        this.outputStream = new DataOutputStream(baos);

        // Stays "rtc" until a stats report identifies the selected candidate pair.
        this.transportType = "rtc";
    }

    @Override
    public String type() {
        return transportType;
    }

    @Override
    public void start() {
        // Must run before initiate() or recvSignal(); recvSignal() skips input while connection is
        // null, and initiate() uses connection directly.
        connection = rtcCommon.factory.createPeerConnection(rtcCommon.iceServers, new ConnectionObserver());
    }

	/**
	 * Offering side: creates the "main" channel with default settings and requests an offer, which
	 * SdpCreateObserver sets locally and passes to onLocalSDP(). The answering side receives the
	 * channel through onDataChannel() instead.
	 */
	public void initiate(){
        DataChannel.Init init = new DataChannel.Init();
	    dataChannel = connection.createDataChannel("main", init);
        dataChannel.registerObserver(new DataChannelObserver());
        connection.createOffer(new SdpCreateObserver(), new MediaConstraints());
    }

    /**
     * Handles "offer", "answer" and "candidate" types; other types are ignored, and a missing
     * field ends handling with the JSONException printed.
     */
    public void recvSignal(JSONObject remoteSignal){
        if(closed.get() || connection == null){
            return;
        }
        try {
            switch (remoteSignal.getString("type")) {
                case "offer":
                    // The remote offer is applied before createAnswer(), since an answer is built
                    // against a remote offer.
                    connection.setRemoteDescription(new SdpSetObserver(), new SessionDescription(SessionDescription.Type.OFFER, remoteSignal.getString("sdp")));
                    connection.createAnswer(new SdpCreateObserver(), new MediaConstraints());
                    break;

                case "answer":
                    log("ANS " + remoteSignal.getString("sdp"));
                    connection.setRemoteDescription(new SdpSetObserver(), new SessionDescription(SessionDescription.Type.ANSWER, remoteSignal.getString("sdp")));
                    break;

                case "candidate":
                    JSONObject candidate = remoteSignal.getJSONObject("candidate");
                    log("CAN " + candidate.getString("candidate"));
                    // The candidate object must carry sdpMid, sdpMLineIndex and candidate.
                    IceCandidate rc = new IceCandidate(candidate.getString("sdpMid"), candidate.getInt("sdpMLineIndex"), candidate.getString("candidate"));
                    connection.addIceCandidate(rc);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	@Override
	public void send(Msg msg) throws IOException {
        // Slices are sent only after the channel's buffered amount drops to zero, polled every 10
        // ms, so this call blocks until the whole message is handed over or the connection drops;
        // a drop mid-message ends the loop without an exception and the rest is not sent.
        if(!connected.get()) throw new IOException("no connection");

		int length = msg.length;
		int cnt = 0;

        try {
            // For a 150000-byte message cnt goes 0, 65536, 131072, 150000 over three iterations.
            while (connected.get() && cnt < length) {

                final int writed = writeBuffer(msg, cnt);
                cnt += writed;

                // Waiting for an empty buffer keeps at most one slice queued in the channel; the
                // time spent here accumulates in totalWaited for the debug log.
                while (connected.get() && dataChannel.bufferedAmount() > 0) {
                    long start = System.currentTimeMillis();
                    SystemClock.sleep(10);
                    long duration = System.currentTimeMillis() - start;
                    totalWaited += duration;
                }

                // Checked again because the connection may have dropped during the wait, in which
                // case the built slice is not sent.
                if(connected.get()) {
                    DataChannel.Buffer rtcBuf = new DataChannel.Buffer(ByteBuffer.wrap(baos.toByteArray()), true);
                    dataChannel.send(rtcBuf);
                }
            }

            // Logs on the first call and every 100th after it, since sentTimes starts at 0.
            if (sentTimes % 100 == 0){
                JCLog.d("RTCDBG", MessageFormat.format("send calls {0} waited for {1}ms", sentTimes, totalWaited));
            }
            sentTimes++;

        } catch (IOException e) {
            e.printStackTrace();
        }
	}

    private long sentTimes = 0;
	private long totalWaited = 0;

    @Override
	public void close(){
        // compareAndSet makes repeat calls no-ops. connected is cleared first so a running send()
        // stops. The observer is unregistered before dispose(), and no onDisconnected is issued
        // from here.
        if(closed.compareAndSet(false, true)){
            connected.set(false);
            if(dataChannel != null) {
                dataChannel.unregisterObserver();
                dataChannel.dispose();
            }
            if(connection != null) {
                connection.close();
                connection.dispose();
            }
        }
	}

    /**
     * Subclasses carry these to the remote peer, whose recvSignal() consumes them; both run on the
     * executor thread.
     */
    protected abstract void onLocalSDP(SessionDescription sdp);
    protected abstract void onLocalIceCandidate(IceCandidate candidate);

	/**
	 * Passes the events it acts on to the executor; stream, track, receiving and renegotiation
	 * events are ignored.
	 */
	class ConnectionObserver implements PeerConnection.Observer {

        @Override
        public void onSignalingChange(PeerConnection.SignalingState signalingState) {
				rtcCommon.execute(() -> log(String.format("SignalingChange: %s", signalingState)));
			}

			@Override
			public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
                rtcCommon.execute(() -> RtcConnection.this.onIceConnectionChange(iceConnectionState));
            }

			@Override
			public void onIceConnectionReceivingChange(boolean b) {

			}

			@Override
			public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
                rtcCommon.execute(() -> log(String.format("IceGatheringChange: %s", iceGatheringState.name())));
			}

			@Override
			public void onIceCandidate(IceCandidate iceCandidate) {
                rtcCommon.execute(() -> onLocalIceCandidate(iceCandidate));
			}

			@Override
			public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
                rtcCommon.execute(() -> log("onIceCandidatesRemoved"));
			}

			@Override
			public void onAddStream(MediaStream mediaStream) {
			}

			@Override
			public void onRemoveStream(MediaStream mediaStream) {
			}

			@Override
			public void onDataChannel(DataChannel dataChannel) {
                rtcCommon.execute(() -> RtcConnection.this.onDataChannel(dataChannel));
			}

			@Override
			public void onRenegotiationNeeded() {

			}

            @Override
            public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
            }
        }

	/**
	 * Answering side adopts the channel created by the remote peer. If it is already OPEN, the
	 * stats query starts here; otherwise DataChannelObserver starts it on OPEN.
	 */
	private void onDataChannel(DataChannel dc){
        log(String.format("DataChannel%n\tlabel: %s%n\tstate: %s", dc.label(), dc.state()));
        dataChannel = dc;
        dataChannel.registerObserver(new DataChannelObserver());
        if (dataChannel.state() == DataChannel.State.OPEN) {
            connection.getStats(new ConnectionStatistic());
        }
    }

    /**
     * Ignores every result, so a failure to apply a description is not reported.
     */
    static class SdpSetObserver implements SdpObserver {
        @Override
        public void onCreateSuccess(SessionDescription sessionDescription) { }

        @Override
        public void onSetSuccess() { }

        @Override
        public void onCreateFailure(String s) { }

        @Override
        public void onSetFailure(String s) { }
    }

    class SdpCreateObserver implements SdpObserver {
        @Override
        public void onCreateSuccess(SessionDescription sessionDescription) {
            rtcCommon.execute(() -> {
                // The description is set locally before onLocalSDP() sends it out, both inside one
                // executor task.
                connection.setLocalDescription(new SdpSetObserver(), sessionDescription);
                onLocalSDP(sessionDescription);
            });
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String s) {
            rtcCommon.execute(() -> {
                log(s);
            });
        }

        @Override
        public void onSetFailure(String s) {
            rtcCommon.execute(() -> log(s));
        }
    }

    /**
     * onStateChange() runs on the calling thread; messages are queued to the executor.
     */
    class DataChannelObserver implements DataChannel.Observer{

        @Override
        public void onStateChange() {
            if(dataChannel == null) return;
            log("data channel state: " + dataChannel.state());

            switch (dataChannel.state()){
                case OPEN:
                    // Stats delivery is what sets connected and fires onConnected().
                    connection.getStats(new ConnectionStatistic());
                    break;
                case CLOSED:
                    // Only a channel that had been connected reports the disconnect.
                    if (connected.compareAndSet(true, false)) {
                        rtcCommon.execute(() -> observer.onDisconnected("RTC连接关闭"));
                    }
                    break;
            }
        }

        @Override
        public void onBufferedAmountChange(long l) {
        }

        @Override
        public void onMessage(DataChannel.Buffer buffer) {
            if(dataChannel == null) return;

            // recv() is touched only on the executor thread, so its reassembly state sees slices
            // one at a time in arrival order.
            rtcCommon.execute(() -> {
                try {
                    recv(buffer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }

    }

	static Object getStatMember(RTCStats candidatePair, String key) {
		return candidatePair.getMembers().get(key);
	}

	/**
	 * Returns null when the member is absent.
	 */
	static String getStatMemberS(RTCStats candidatePair, String key) {
		return (String) candidatePair.getMembers().get(key);
	}

	/**
	 * Classifies the transport: from the transport entry's selectedCandidatePairId to the pair,
	 * then to the local and remote candidate entries. A "relay" candidateType on either side gives
	 * "rtc_relay", otherwise "rtc_p2p".
	 */
	class ConnectionStatistic implements RTCStatsCollectorCallback{

        @Override
        public void onStatsDelivered(RTCStatsReport rtcStatsReport) {
            try {
                report = rtcStatsReport;
                Map<String, RTCStats> statsMap = report.getStatsMap();
                int transCnt = 0;
                for (String key : statsMap.keySet()) {
                    RTCStats value = statsMap.get(key);

                    if (value.getType().equals("transport")) {
                        // A second transport entry throws into the catch below, ending the scan. A
                        // missing pair or candidate also ends there with a NullPointerException,
                        // leaving transportType unchanged.
                        if (++transCnt > 1) throw new NullPointerException();

                        RTCStats pair = statsMap
                                .get((String) getStatMember(value, "selectedCandidatePairId"));

                        RTCStats local = statsMap
                                .get((String) getStatMember(pair, "localCandidateId"));
                        String localCt = getStatMemberS(local, "candidateType");
                        String localIp = getStatMemberS(local, "ip");


                        RTCStats remote = statsMap
                                .get((String) getStatMember(pair, "remoteCandidateId"));

                        String remoteCt = getStatMemberS(remote, "candidateType");

                        String remoteIp = getStatMemberS(remote, "ip");

                        String cp = String.format("local %s:%s | remote %s:%s", localCt, localIp, remoteCt, remoteIp);
                        JCLog.d("ctyp", cp);

                        if(localCt.equals("relay") || remoteCt.equals("relay")){
                            transportType = "rtc_relay";
                        }else{
                            transportType = "rtc_p2p";
                        }
                    }
                }
            } catch (NullPointerException e){
                e.printStackTrace();
            }

            // Runs whether or not classification succeeded; both the OPEN path and onDataChannel()
            // may trigger stats, and compareAndSet fires onConnected() once.
            if(connected.compareAndSet(false, true)){
                rtcCommon.execute(() -> observer.onConnected());
            }
        }
    }

	/**
	 * Starts at -1 so the first id sent, 1, is accepted as a new message.
	 */
	private int recvId = -1; 
	private int recvLen;
	private int recvCnt; 
	private int recvCh;
	private byte[] recvBuf;
	private int sendId = 0;

	/**
	 * A larger id starts a new message and must arrive at offset 0; the current id must continue
	 * exactly at recvCnt; a smaller id is rejected. Any violation throws to the caller, which
	 * prints it.
	 */
	private void recv(DataChannel.Buffer buffer) throws Exception{
		ByteBuffer buf = buffer.data;
		int id = buf.getInt();
		int len = buf.getInt();
		int offset = buf.getInt();
		int slen = buf.getInt();

		if(len < 0) throw new Exception("rtc msg negative len");
		if(slen < 0) throw new Exception("rtc msg negative slen");

		if(id > recvId){
			if(offset == 0) {
				recvId = id;
				recvLen = len;
				recvCnt = 0;
				if(buf.getInt() != len) throw new Exception("rtc msg len not match");
				recvCh = buf.getInt();
				recvBuf = new byte[0];
			}
			else throw new Exception("rtc msg first slice missing");
		}else if(id == recvId){			
			if(offset != recvCnt) throw new Exception("rtc msg offset not match");
			if(len != recvLen || offset + slen > len) throw new Exception("rtc msg len not match");
		}else{
			throw new Exception("rtc msg id less than current");
		}

		if(slen > buf.remaining() || slen > recvLen - offset) throw new Exception("rtc msg len not match");
		if(offset + slen > recvBuf.length){
			// Grows by doubling, at least to cover this slice and never past recvLen. With recvLen
			// 150000: 0 to 65536, then 131072, then min(150000, 262144) = 150000.
			recvBuf = Arrays.copyOf(recvBuf, Math.min(recvLen, Math.max(offset + slen, recvBuf.length * 2)));
		}

		buf.get(recvBuf, offset, slen);
		recvCnt += slen;

		// Fires once the count reaches recvLen, when recvBuf is exactly recvLen bytes; a
		// zero-length message is delivered on its first slice.
		if(recvLen == recvCnt) observer.onMessage(new Msg(recvCh, recvBuf));
	}

	// Slice header: message id, total length, slice offset, slice length;
	// the first slice additionally carries the total length and the channel.
	private int writeBuffer(Msg msg, int fromIndex) throws IOException {
        final int slice = DEFAULT_SLICE_SIZE;
        int length = msg.length;
        
        baos.reset();
        // A new id only on the first slice, so all slices of a message share it; the first id is
        // 1.
        if(fromIndex == 0) sendId++;
        
        outputStream.writeInt(sendId);
		outputStream.writeInt(length);
		outputStream.writeInt(fromIndex);
		// The rest of the payload capped at the slice size; the receiver checks each offset and
		// size against the written total length.
		int slen = msg.payload.length - fromIndex;
        if(slice <= slen) slen = slice;
        outputStream.writeInt(slen);

        if(fromIndex == 0){
        	outputStream.writeInt(msg.length);
        	outputStream.writeInt(msg.channel);
        }

		outputStream.write(msg.payload, fromIndex, slen);
		return slen;
	}

	protected void log(String info){
		JCLog.i(logtag, info);
	}

	protected void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
	    log(String.format("IceConnectionChange: %s", iceConnectionState));
	    // Only a drop after a successful connection notifies the observer, once, with an empty
	    // reason.
	    if((iceConnectionState == PeerConnection.IceConnectionState.DISCONNECTED
                || iceConnectionState == PeerConnection.IceConnectionState.FAILED)
                && connected.compareAndSet(true, false)){
	        observer.onDisconnected("");
        }
    }

}
