/*
 * Carries request/reply calls and pushes between the app and the box over UDP. send numbers a
 * request, stores a Pending entry whose timeout task is posted on the main thread, and sends the
 * JSON from a new worker thread; the first send also opens the socket and starts the receive loop
 * in run. Received datagrams are posted to the main thread, where dispatch either completes the
 * matching Pending entry or passes the push to the handler for its uri. Without setHost, every
 * send ends in a timeout.
 */
package app.box.core.bridge;

import android.os.Handler;
import android.os.Looper;

import app.box.udp.UdpNetworkListener;

import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.log.JCLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * UDP channel to the jcrc service of a TV box (port 2223). A request is one datagram
 * {"requestId", "token", "uri", "payload"}; the reply carries the same requestId. A datagram without
 * a requestId is a push, handed to the handler registered for its uri.
 */
public class MessageChannel implements Runnable {
    private static final String TAG = "MessageChannel";
    /**
     * Used unless the system property jcrc.udp.port holds an integer; the property is read again
     * on every send.
     */
    private static final int DEFAULT_PORT = 2223;
    /**
     * A datagram longer than this is cut short by receive, so its JSON does not parse and it is
     * logged and dropped.
     */
    private static final int BUFFER_SIZE = 10240;
    private static final MessageChannel instance = new MessageChannel();

    /**
     * Handles a push from the box. Implementations override one of the two methods.
     */
    public interface MessageHandler {
        default Object handleMessage(JSONObject json) {
            return onResult(json);
        }

        default Object onResult(JSONObject body) {
            return null;
        }
    }

    /**
     * Starts at 1 because dispatch reads a requestId of 0, or a missing one, as a push rather than
     * a reply.
     */
    private final AtomicLong requestCounter = new AtomicLong(1);
    /**
     * An entry is removed by whichever comes first, the reply in dispatch or the timeout task, so
     * a listener is finished only once; both of those run on the main thread.
     */
    private final Map<Long, Pending> pending = new ConcurrentHashMap<>();
    private final Map<String, MessageHandler> handlers = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile InetAddress host;
    private DatagramSocket socket;
    private Thread receiveThread;

    private static class Pending {
        final UdpNetworkListener listener;
        final Runnable timeout;

        Pending(UdpNetworkListener listener, Runnable timeout) {
            this.listener = listener;
            this.timeout = timeout;
        }
    }

    private MessageChannel() {
    }

    public static MessageChannel getInstance() {
        return instance;
    }

    public void setHost(InetAddress host) {
        this.host = host;
    }

    public void registerHandler(String uri, MessageHandler handler) {
        handlers.put(uri, handler);
    }

    public void unregisterHandler(String uri) {
        handlers.remove(uri);
    }

    /**
     * Synchronized so that concurrent first sends create a single socket and a single receive
     * thread; socket is assigned before the thread starts, so run never sees it null.
     */
    private synchronized DatagramSocket ensureSocket() throws java.net.SocketException {
        if (socket == null) {
            socket = new DatagramSocket();
            receiveThread = new Thread(this, TAG);
            receiveThread.start();
        }
        return socket;
    }

    /**
     * Sends on a worker thread. Without a host, or when the reply does not come within timeout
     * milliseconds, the listener gets onBusinessTimeout.
     */
    public void send(String uri, Map<String, Object> params, UdpNetworkListener listener, long timeout) {
        long requestId = requestCounter.getAndIncrement();
        // Removing the entry first makes this do nothing when the reply already arrived; a null
        // listener is allowed and simply gets no calls.
        Runnable onTimeout = () -> {
            Pending p = pending.remove(requestId);
            if (p != null && p.listener != null) {
                p.listener.onBusinessTimeout();
                p.listener.onFinally();
            }
        };
        pending.put(requestId, new Pending(listener, onTimeout));
        mainHandler.postDelayed(onTimeout, timeout);
        new Thread(() -> {
            try {
                InetAddress target = host;
                if (target == null) {
                    throw new IllegalStateException("no host");
                }
                JSONObject message = new JSONObject();
                message.put("requestId", requestId);
                message.put("token", JCDbManager.getInstance().getJCToken());
                message.put("uri", uri);
                message.put("payload", params == null ? new JSONObject() : new JSONObject(params));
                byte[] bytes = message.toString().getBytes(StandardCharsets.UTF_8);
                int port = Integer.getInteger("jcrc.udp.port", DEFAULT_PORT);
                ensureSocket().send(new DatagramPacket(bytes, bytes.length, target, port));
            } catch (Exception e) {
                JCLog.w(TAG, "send " + uri + " failed: " + e);
                // Cancels the delayed run and posts the timeout at once, so a failed send reports
                // onBusinessTimeout right away instead of after timeout milliseconds.
                mainHandler.removeCallbacks(onTimeout);
                mainHandler.post(onTimeout);
            }
        }).start();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[BUFFER_SIZE];
        while (!Thread.currentThread().isInterrupted()) {
            DatagramPacket dp = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(dp);
                JSONObject jo = new JSONObject(new String(dp.getData(), 0, dp.getLength(), StandardCharsets.UTF_8));
                mainHandler.post(() -> dispatch(jo));
            } catch (Exception e) {
                JCLog.w(TAG, "receive failed: " + e);
                // Besides an interrupt, only a closed socket ends the loop; a bad datagram or
                // other receive error is logged and the loop waits for the next one.
                if (socket.isClosed()) {
                    return;
                }
            }
        }
    }

    private void dispatch(JSONObject jo) {
        long requestId = jo.optLong("requestId", 0);
        if (requestId != 0) {
            // A reply that arrives after its timeout finds no entry and is dropped without
            // reaching any handler.
            Pending p = pending.remove(requestId);
            if (p != null) {
                mainHandler.removeCallbacks(p.timeout);
                if (p.listener != null) {
                    p.listener.onBusinessSuccess(jo);
                    p.listener.onFinally();
                }
            }
            return;
        }
        MessageHandler handler = handlers.get(jo.optString("uri"));
        if (handler != null) {
            // The payload object is handed on when present; otherwise, for instance when payload
            // is a string, the whole message is passed.
            JSONObject body = jo.optJSONObject("payload");
            handler.handleMessage(body == null ? jo : body);
        }
    }
}
