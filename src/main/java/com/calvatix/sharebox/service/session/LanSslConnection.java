/*
 * Opens a TLS socket to one address and port on a background thread and reads length-prefixed
 * messages from it, passing each to the observer while the socket reports connected or until an IO
 * error occurs. start() must be called first: it creates the socket and streams, so send() before
 * then does nothing. Outgoing messages are written as their raw bytes, and close() shuts the
 * socket on a separate thread.
 */
package com.calvatix.sharebox.service.session;

import android.text.TextUtils;

import com.calvatix.framwork.log.JCLog;

import app.common.net.util.AddressUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class LanSslConnection implements Connection {
    private static final String TAG = "LanSslConnection";
    private Observer observer;
    private final int port;
    private InetAddress address;
    private SSLSocket socket;
    private OutputStream socketOutputStream;
    private SSLContext sslContext;

    public LanSslConnection(Observer observer, SSLContext sslContext, InetAddress address, int port) {
        this.observer = observer;
        this.address = address;
        this.port = port;
        this.sslContext = sslContext;
    }

    private void logError(String content) {
        JCLog.e(TAG, content);
    }

    private void logInfo(String content) {
        JCLog.i(TAG, content);
    }

    /**
     * onConnected fires only after both streams exist and the address was recorded; any IO
     * failure, including end of stream, ends the loop with onDisconnected carrying the exception
     * message or a fallback text.
     */
    private void run() {
        try {
            this.socket = (SSLSocket) sslContext.getSocketFactory().createSocket(address, port);
            inputStream = new DataInputStream(socket.getInputStream());
            socketOutputStream = socket.getOutputStream();
            AddressUtils.recordAddress(address);
            observer.onConnected();
            Msg msg;
            while (isConnected()) {
                if ((msg = recv()) == null) {
                    continue;
                }
                observer.onMessage(msg);
            }
            observer.onDisconnected(null);
        } catch (IOException e) {
            observer.onDisconnected(!TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : "IO异常");
            logError("run() " + (!TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : "IO异常"));
        }

    }

    private void logWarning(String content) {
        JCLog.w(TAG, content);
    }

    @Override
    public void close() {
        // Closing on its own thread keeps the caller from blocking; a closed socket makes the
        // blocking read in run() throw, which reports the disconnect.
        new Thread(() -> {
            try {
                if (socket != null)
                    socket.close();
            } catch (IOException e) {
                logError("close() " + (!TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : "IO异常"));
            }
        }).start();
    }

    public boolean isConnected() {
        return this.socket.isConnected();
    }


    DataInputStream inputStream;

    /**
     * Reads a 4-byte size, then a 4-byte command, then exactly size payload bytes; a negative size
     * is rejected before any payload buffer is allocated.
     */
    Msg recv() throws IOException {
        int size = inputStream.readInt();
        int cmd = inputStream.readInt();
        if (size < 0) {
            throw new IOException("invalid message size: " + size);
        }
        byte[] bytes = readBytes(inputStream, size);
        return new Msg(cmd, bytes);
    }

    /**
     * Reads in chunks of at most 8192 bytes instead of allocating the declared size up front:
     * 20000 bytes arrive in reads of up to 8192, 8192 and 3616. Size 0 returns an empty array
     * without reading, and a stream that ends early throws EOFException.
     */
    private static byte[] readBytes(DataInputStream in, int size) throws IOException {
        byte[] buf = new byte[Math.min(size, 8192)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(buf.length);
        int remaining = size;
        while (remaining > 0) {
            int n = in.read(buf, 0, Math.min(buf.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }


    @Override
    public void send(Msg msg) throws IOException {
        if (socketOutputStream == null)
            return;
        socketOutputStream.write(msg.bytes);
    }

    public void setObserver(Observer observer) {
        this.observer = observer;
    }

    @Override
    public void start() {
        new Thread(this::run).start();
    }

    private void logException(Exception e) {
        if (e == null)
            return;
        logError(e.getMessage());
    }

    @Override
    public String type() {
        return "lan_ssl";
    }
}
