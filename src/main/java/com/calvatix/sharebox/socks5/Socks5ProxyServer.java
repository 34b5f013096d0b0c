/*
 * Runs a local SOCKS5 listener and relays each accepted loopback connection over its own
 * DataChannel on one WebRTC connection to a box. attach sets the box code and status callback on
 * the singleton, and start launches a thread whose run brings up the RtcConnector and waits on a
 * latch that onConnected or onFailure releases. After that it binds a port, reports it through
 * onReady and accepts clients. Each client becomes a Socks5WebRtcHandler that stays in connections
 * until onClosed. switchBox and onDisconnected close the server socket, which ends the accept
 * loop; attach must precede start because start and run use the callback.
 */
package com.calvatix.sharebox.socks5;

import android.text.TextUtils;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.utils.CloseUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.webrtc.DataChannel;

/**
 * SOCKS5 服务桥接器
 *
 * 本地SOCKS5服务接入的每个连接都会在WebRtc连接上创建一个DataChannel来转发。
 */

public class Socks5ProxyServer implements Runnable, RtcConnector.RtcCallback, ConnectionListener {
    private final static String TAG = "CONN.SOCK5.Sock5ViaWebRtcService";
    /**
     * start acts only from STATE_IDLE or STATE_STOPPED; in the other states it just repeats
     * onReady with the current port.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_LISTENING = 2;
    public static final int STATE_RUNNING = 3;
    public static final int STATE_STOPPED = 4;
    /**
     * Together with MAX_PORT_ATTEMPTS this gives the bind range 1033 to 1042.
     */
    private static final int DEFAULT_PORT = 1033;
    private static final int MAX_PORT_ATTEMPTS = 10;
    private static final int CONNECT_TIMEOUT_SECONDS = 20;

    /**
     * Codes passed to onFailed: 100 when the connector is not connected after the wait, including
     * an early onFailure; 101 when no port binds; 102 when the accept loop throws, which also
     * happens when switchBox or onDisconnected closes the server socket.
     */
    public static final int ERROR_CONNECT_TIMEOUT = 100;
    public static final int ERROR_SERVER_START = 101;
    public static final int ERROR_IO = 102;

    private static final Socks5ProxyServer INSTANCE = new Socks5ProxyServer();

    public interface StatusCallback {
        void onReady(int port);
        void onDisconnected();
        void onFailed(int code);
    }

    private int state = STATE_IDLE;
    private int port = DEFAULT_PORT;

    private Thread thread = null;


    /**
     * The list is also the lock that serializes onSocketAccepted with switchBox, so no handler can
     * be added while a teardown is running.
     */
    private List<Socks5WebRtcHandler> connections = Collections.synchronizedList(new ArrayList<Socks5WebRtcHandler>());
    private RtcConnector connector = null;
    private String boxCode = null;
    /**
     * A new latch is made for each run and counted down once by either onConnected or onFailure.
     */
    private CountDownLatch readyLatch = null;
    private StatusCallback callback = null;

    private Socks5ProxyServer() {}

    /**
     * A new box code only triggers a teardown when a different code was attached before; the first
     * attach, or the same code again, just stores it.
     */
    public static Socks5ProxyServer attach(String boxCode, StatusCallback cb) {
        String preBoxCode = INSTANCE.boxCode;
        if (preBoxCode != null && !TextUtils.equals(preBoxCode, boxCode)) {
            INSTANCE.switchBox(boxCode);
        } else {
            INSTANCE.boxCode = boxCode;
        }
        INSTANCE.callback = cb;
        return INSTANCE;
    }

    /**
     * 返回当前RtcConnector提供的标识，没有连接器时返回null。
     */
    public static String currentSessionId() {
        if (INSTANCE == null) {
            return null;
        }

        if (INSTANCE.connector == null) {
            return null;
        }

        return INSTANCE.connector.getConnectionType();
    }

    private void switchBox(String boxCode) {
        JCLog.i(TAG, String.format("SOCKS5 服务的目标盒子从 %s 切换到 %s.", this.boxCode, boxCode));

        // Handlers are closed from a copy, and then the list is cleared. Resetting to STATE_IDLE
        // lets the next start build a new connector for the new box.
        synchronized (connections) {
            this.boxCode = boxCode;
            // onClosed removes handlers from this same list; the synchronized list's lock is
            // reentrant, so those removals during close do not block, and iterating a copy keeps
            // the loop independent of them.
            List<Socks5WebRtcHandler> copiedConnections = new ArrayList<>(connections);
            for (Socks5WebRtcHandler connection : copiedConnections) {
                connection.close();
            }
            connections.clear();
            JCLog.i(TAG, String.format("SOCKS5 连接清空."));

            CloseUtils.closeQuietly(connector);
            JCLog.i(TAG, String.format("SOCKS5 RTCConnector 关闭."));

            // Closing the socket makes a blocked accept in run throw, so that thread leaves its
            // loop through the IOException branch.
            CloseUtils.closeQuietly(serverSocket);
            JCLog.i(TAG, String.format("SOCKS5 ServerSocket 关闭."));

            this.state = STATE_IDLE;
            JCLog.i(TAG, String.format("SOCKS5 服务清理OK. %s", state));
        }
    }

    private ServerSocket serverSocket = null;

    private void onSocketAccepted(Socket socket) {
        synchronized (connections) {
            // Sockets arriving during connecting, listening or after a teardown are closed
            // straight away.
            if (state != STATE_RUNNING) {
                JCLog.w(TAG, String.format("无法处理新连接，当前状态为: %s", state));
                CloseUtils.closeQuietly(socket);
                return;
            }

            InetAddress addr = socket.getInetAddress();
            // Only clients from this device are relayed; any other address is closed without a
            // DataChannel.
            if (RtcUtils.isLocalAddress(addr)) {
                JCLog.i(TAG, "有新的连接接入.");

                DataChannel dataChannel = connector.createDataChannel();
                if (dataChannel == null) {
                    JCLog.w(TAG, "创建DataChannel不成功");
                    CloseUtils.closeQuietly(socket);
                    return;
                }

                JCLog.i(TAG, String.format("创建DataChannel成功 %s.", dataChannel.label()));
                Socks5WebRtcHandler handler = new Socks5WebRtcHandler(socket, dataChannel, this);
                handler.start();
                // The handler is added only after start; onClosed later removes it so the list
                // holds live handlers.
                connections.add(handler);
            } else {
                JCLog.w(TAG, String.format("拒绝来自非本机的连接请求. %s", addr.getHostAddress()));
                CloseUtils.closeQuietly(socket);
            }
        }
    }

    private void startConnector() {
        connector = new RtcConnector(boxCode, this);
        thread = new Thread(this, "Sock5ServerSocket");
        thread.start();
    }

    /**
     * Tries ports 1033 through 1042 in order and leaves the field port at the one that bound,
     * which onReady and start report. Returns null when all ten fail.
     */
    private ServerSocket openServerSocket() {
        // STATE_LISTENING still makes onSocketAccepted refuse clients until run sets
        // STATE_RUNNING.
        state = STATE_LISTENING;
        port = DEFAULT_PORT;
        for (int i = 0; i < MAX_PORT_ATTEMPTS; i++) {
            JCLog.d(TAG, String.format("尝试启动SOCK5服务，端口 %s", port));
            try {
                return new ServerSocket(port);
            } catch (IOException e) {
                JCLog.w(TAG, String.format("在端口 %s 上的SOCK5服务启动失败", port));
                e.printStackTrace();
            }

            port++;
        }

        return null;
    }

    @Override
    public void onFailure() {
        // Releasing the latch early just ends the wait; run then sees the connector is not
        // connected and reports ERROR_CONNECT_TIMEOUT.
        readyLatch.countDown();
    }

    @Override
    public void onRelayStarted(Socks5WebRtcHandler handler) {

    }

    @Override
    public void onNegotiationFailed(Socks5WebRtcHandler handler, int errCode) {

    }

    @Override
    public void onClosed(Socks5WebRtcHandler handler, int errCode) {
        connections.remove(handler);
    }

    @Override
    public void onInputClosed(Socks5WebRtcHandler handler) {
        // The handler was added to connections when its socket was accepted.
    }

    @Override
    public void onStarted(Socks5WebRtcHandler handler) {

    }

    public synchronized void start() {
        if (state != STATE_IDLE && state != STATE_STOPPED) {
            JCLog.i(TAG, String.format("SOCK代理服务已运行，当前状态为%s", state));
            // Before any bind this reports the default 1033 or the port kept from an earlier run.
            callback.onReady(port);
            return;
        }

        state = STATE_CONNECTING;
        this.startConnector();
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onConnected() {
        readyLatch.countDown();
    }

    @Override
    public void onDisconnected() {
        // WebRTC连接断开，通知应用层
        this.callback.onDisconnected();

        // Ending the accept loop this way leaves state at STATE_STOPPED and also reports ERROR_IO.
        CloseUtils.closeQuietly(serverSocket);
    }

    @Override
    public void run()  {
        state = STATE_CONNECTING;
        // The latch is assigned before connector.start so that onConnected or onFailure always
        // find it.
        readyLatch = new CountDownLatch(1);
        long millis = System.currentTimeMillis();
        connector.start();
        try {
            // The wait ends after 20 seconds, on a latch release or on interruption; all three
            // cases fall through to the connection check.
            readyLatch.await(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            JCLog.w(TAG, "线程等待中断.");
            e.printStackTrace();
        }

        // 没有连上，走超时错误流程
        if (!connector.isConnected()) {
            JCLog.i(TAG, "WebRtc连接未成功(超时).");
            // The connector is closed and state reset so a later start builds a new one.
            CloseUtils.closeQuietly(connector);
            state = STATE_IDLE;
            callback.onFailed(ERROR_CONNECT_TIMEOUT);
            return;
        }

        JCLog.i(TAG, String.format("WebRtc连接成功. %s. 耗时%s ms", boxCode, System.currentTimeMillis() - millis));

        serverSocket = openServerSocket();
        if (serverSocket == null) {
            JCLog.e(TAG, "SOCK5服务启动未成功.");
            state = STATE_IDLE;
            callback.onFailed(ERROR_SERVER_START);

            return;
        }

        JCLog.i(TAG, String.format("SOCK5代理服务启动成功。占用端口: %s", port));

        callback.onReady(port);

        // State is set before the first accept, so any client accepted after onReady passes the
        // check in onSocketAccepted.
        state = STATE_RUNNING;
        try {
            while(true) {
                final Socket newSocket = serverSocket.accept();
                if (newSocket == null) {
                    break;
                }

                // A state changed by switchBox while accept was blocked ends the loop and drops
                // this client.
                if (state != STATE_RUNNING) {
                    CloseUtils.closeQuietly(newSocket);
                    break;
                }

                onSocketAccepted(newSocket);
            }
        } catch (IOException e) {
            e.printStackTrace();
            state = STATE_STOPPED;
            callback.onFailed(ERROR_IO);
        } finally {
            JCLog.w(TAG, "SOCK5代理服务器结束.");
            CloseUtils.closeQuietly(serverSocket);
        }
    }
}
