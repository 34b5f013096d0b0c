/*
 * Process-wide singleton that sends JSON requests over UDP and matches replies by requestId. start
 * must run first: it binds a local DatagramSocket, trying ports upward from portCounter, and
 * starts the receive thread; until then request only logs. request moves the send onto an RxJava
 * io thread, where sendRequest numbers the message, registers a timed UdpRequest in
 * pendingRequests and sends it to remoteAddress. The receive loop parses each datagram, and
 * dispatchResponse completes the matching entry on the main thread.
 */
package com.calvatix.sharebox.udp;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.util.LongSparseArray;

import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.service.session.JsonUtils;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class UdpClient implements Runnable {
    /**
     * Remote port for every request, and the first local port start tries.
     */
    private static final int defaultPort = 4040;
    private static int currentPort = defaultPort;
    private static final int bufferSize = 10240;
    private static final String logTag = "UdpClient";
    private static final UdpClient instance = new UdpClient();
    /**
     * Starts at 1, so no request gets id 0, the value dispatchResponse treats as missing.
     */
    private static final AtomicLong transactionCounter = new AtomicLong(1);

    private static final AtomicInteger portCounter = new AtomicInteger(currentPort);

    /**
     * Written on the io thread and read on the receive thread, so each access locks on the map.
     */
    private LongSparseArray<UdpRequest> pendingRequests = new LongSparseArray<>();
    private Handler mainHandler;
    private Thread receiveThread = null;
    private DatagramSocket socket = null;
    private InetAddress remoteAddress = null;

    private UdpClient() {
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public static final UdpClient getInstance() {
        return instance;
    }

    /**
     * The timeout is armed and the entry stored before sending, so an immediate reply finds its
     * request; a send IOException is only printed, leaving any timeout to report the failure.
     */
    private void sendRequest(String uri, JSONObject data, RequestListener listener, long timeoutMillis, Integer not_used_use_for_schedule) throws Exception {
        JSONObject message = new JSONObject();
        long tid = transactionCounter.getAndIncrement();

        JsonUtils.put(message, "requestId", tid);
        JsonUtils.put(message, "token", JCDbManager.getInstance().getJCToken());
        JsonUtils.put(message, "uri", uri);
        JsonUtils.put(message, "payload", data);

        JCLog.w(logTag, "request:udpSocket motion! " + message);

        UdpRequest req = new UdpRequest(tid, message, listener, timeoutMillis);
        req.scheduleTimeout();
        synchronized (pendingRequests) {
            pendingRequests.put(tid, req);
        }

        // 协议上需要一个tid，关联请求与应答
        byte[] bytes = message.toString().getBytes();
        try {
            DatagramPacket socketPacket = new DatagramPacket(bytes, 0, bytes.length, remoteAddress, defaultPort);
            socket.send(socketPacket);
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    private void dispatchResponse(JSONObject jo) {
        long tid = jo.optLong("requestId", 0);

        // messages without a requestId are ignored
        if (tid != 0) {
            final UdpRequest req;
            // Get and remove happen under one lock, so a duplicate reply for the same id is only
            // logged.
            synchronized (pendingRequests) {
                req = pendingRequests.get(tid);
                pendingRequests.remove(tid);
            }
            if (req == null) {
                JCLog.w(logTag, "Ignore unknown message for trid: " + tid);
            } else {
                // Listener callbacks for replies therefore run on the main thread.
                mainHandler.post(() -> {
                    req.complete(jo);
                });
            }
        }


    }

    @SuppressLint("CheckResult")
    public void request(String uri, JSONObject data, RequestListener listener, long timeoutMillis) {

        // Without a bound socket the listener gets no callback at all.
        if(socket == null){
            JCLog.w(logTag, "request:udpSocket is null! ");

            return;
        }

        // the request is built and sent on the scheduler's thread
        Observable.just(1)
                .observeOn(Schedulers.io())
                .subscribe(i->{
                    sendRequest(uri, data, listener, timeoutMillis, i);
                });

    }

    public void start(InetAddress address){

        JCLog.i(logTag, "start address=" + address + " | port="+ portCounter);

        // Starting from 4040, bind failures on ports 4040 to 4049 lead here at 4050; both counters
        // are reset, so a later start begins at 4040 again.
        if(portCounter.get() >= currentPort + 10){
            JCLog.i(logTag, "start port reach max, failed!");
            JCToast.show("投屏失败，端口被占用");
            currentPort = defaultPort;
            portCounter.set(defaultPort);
            return;
        }

        remoteAddress = address;
        // Once a thread exists, later calls only replace remoteAddress.
        if (receiveThread == null) {
            try {
                socket = new DatagramSocket(portCounter.get());
                receiveThread = new Thread(this);
                receiveThread.start();
                currentPort = portCounter.get();
            } catch (SocketException e) {
                e.printStackTrace();
                portCounter.addAndGet(1);//无法使用的端口++
                start(address);
            }
        }
    }

    @Override
    public void run() {
        JCLog.i(logTag, "UdpClient run" );

        byte[] lMsg = new byte[bufferSize];
        // Any exception, from the socket or from JSON parsing, is printed and the loop waits for
        // the next datagram.
        while (!receiveThread.isInterrupted()) {
            DatagramPacket dp = new DatagramPacket(lMsg, bufferSize);
            try {
                socket.receive(dp);
                byte[] responseData = dp.getData();
                JSONObject jsonObject = JsonUtils.parseFromString(new String(responseData));
                dispatchResponse(jsonObject);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        JCLog.i(logTag, "UdpClient stopped" );

    }
}
