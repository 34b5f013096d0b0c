/*
 * Relays one SOCKS5 client socket through a WebRTC DataChannel on its own thread. run first
 * performs the SOCKS5 handshake on the socket: method selection, an optional username/password
 * check through ProxyLineManager, then the request, which is answered with the socket's local
 * address. Only on RESULT_OK does it switch to relaying. DataChannel messages are then written to
 * the socket from the observer callback, while the thread's loop reads the socket and sends each
 * chunk once the channel's send buffer has drained. The volatile state and result fields are
 * shared between the thread and the callbacks; leaving STATE_RELAY ends the loop, and the finally
 * block calls close to release everything and report to the listener.
 */
package com.calvatix.sharebox.socks5;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.utils.CloseUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.webrtc.DataChannel;

/**
 * 功能描述：
 * 封装将Socks5通道代理到rtc DataChannel的相关功能
 */

public class Socks5WebRtcHandler extends Thread {
    private static final String TAG = "CONN.SOCK5.Sock5ViaWebRtc";
    private static final int SOCKS_VERSION = 5;
    private static final int BUFFER_SIZE = 32768;

    /**
     * SOCKS5 address-type codes, taken from the request's fourth byte and written into the reply;
     * readAddress switches on them.
     */
    private static final byte ADDR_IPV4 = 0x01;
    private static final byte ADDR_IPV6 = 0x04;
    private static final byte ADDR_DOMAIN = 0x03;

    /**
     * How long the thread waits after the socket's input has ended, measured from the last
     * DataChannel message written to the socket, before closing.
     */
    private static final long IDLE_TIMEOUT_MS = 10 * 1000;

    /**
     * Values kept in result and passed to the listener; negative values are failures, and
     * RESULT_EOF marks a relay that ended because the socket input reached end of stream.
     */
    public final static int RESULT_OK = 0;
    public final static int RESULT_EOF = 100;
    public final static int ERR_VERSION = -100;
    public final static int ERR_NO_AUTH_METHOD = -101;
    public final static int ERR_COMMAND = -102;
    public final static int ERR_AUTH = -103;
    public final static int ERR_IO = -200;
    public final static int ERR_WRITE = -301;
    public final static int ERR_CHANNEL_CLOSED = -300;

    /**
     * Lifecycle values for state; the relay loop runs only while state is STATE_RELAY, so a
     * callback setting STATE_CLOSED stops it once its current read or wait returns.
     */
    public final static int STATE_NEW = 0;
    public final static int STATE_HANDSHAKE = 1;
    public final static int STATE_RELAY = 2;
    public final static int STATE_INPUT_CLOSED = 3; // 输入已经结束,等待RTC输出结束后关闭
    public final static int STATE_CLOSED = 4;

    /**
     * Replaced by the username after a successful password check; it keys the ProxyLineManager
     * calls (bindSocket, updateBufferStatus, closeLine), so unauthenticated connections use this
     * placeholder.
     */
    private String user = "UN_AUTH";

    private InputStream socketIn = null;
    private OutputStream socketOut = null;

    private long startTime;

    /**
     * bytesFromRtc is incremented in the DataChannel observer and bytesToRtc in the relay loop;
     * close logs both in KiB by shifting right by 10.
     */
    private int bytesFromRtc; // RTC -> SOCKET 传输字节数
    private int bytesToRtc; // RTC <- SOCKET 传输字节数

    /**
     * volatile because the observer callbacks and the relay thread both write result and state,
     * and the loops re-read state on each pass.
     */
    private volatile int result = RESULT_OK;
    private ConnectionListener listener = null;

    private volatile int state = STATE_NEW;
    /**
     * Refreshed by every DataChannel message written to the socket; the idle wait after input ends
     * measures from it.
     */
    private volatile long lastActivityTime = 0;

    private Socket socket;
    private DataChannel dataChannel;
    private String portId;

    private String channelLabel;

    /**
     * portId is the client socket's remote port as a string and identifies this connection in
     * ProxyLineManager; priority 10 equals Thread.MAX_PRIORITY.
     */
    public Socks5WebRtcHandler(Socket socket, DataChannel dataChannel, ConnectionListener callback) {
        bytesToRtc = 0;
        this.socket = socket;
        this.dataChannel = dataChannel;
        this.portId = "" + socket.getPort();
        this.channelLabel = dataChannel.label();

        listener = callback;
        setPriority(10);
    }

    /**
     * SOCK5 协议协商
     */
    private int negotiate(InputStream inputStream, OutputStream outputStream) throws IOException {
        // 第一次请求数据包（协商）
        byte[] ver = new byte[1];
        // 确认协议版本
        if (socketIn.read(ver) == -1) {
            // A socket that closes before the first byte ends the handshake with ERR_IO.
            return ERR_IO;
        }
        if (ver[0] != SOCKS_VERSION) {
            return ERR_VERSION;
        }

        // Records which offered methods are supported; when a client offers both no-auth and
        // password, password is chosen below.
        boolean NO_AUTH = false;
        boolean PASSWORD = false;

        // 支持的验证方式，0x00 不需要验证；0x02 用户密码验证
        byte[] methodBuf = new byte[1];
        inputStream.read(methodBuf);
        byte nMethods = methodBuf[0];

        byte[] methods = new byte[nMethods];
        inputStream.read(methods);

        for (int i = 0; i < nMethods; i++) {
            if (methods[i] == 0x00) {
                NO_AUTH = true;
            }
            if (methods[i] == 0x02) {
                PASSWORD = true;
            }
        }

        if (!NO_AUTH && !PASSWORD) {
            JCLog.e(TAG, String.format("%s 协议错误，仅支持不鉴权的SOCK5连接.", channelLabel));
            return Socks5WebRtcHandler.ERR_NO_AUTH_METHOD;
        }

        // 回复
        byte[] response = new byte[2];
        response[0] = SOCKS_VERSION;
        if (PASSWORD) {
            response[1] = 0x02; // 用户名密码方式
        } else {
            response[1] = 0x00;
        }
        // Method-selection reply: version 5 followed by the chosen method, 0x02 if any offered
        // method was password, otherwise 0x00.
        outputStream.write(response);
        outputStream.flush();

        int resultCode = Socks5WebRtcHandler.RESULT_OK;

        // 判断鉴权用户名、密码
        if (PASSWORD) {
            // 以下内容应从SOCKET流读取
            // 检查版本，必须是 1
            byte buff[] = new byte[1];
            // Username/password sub-negotiation: version byte 0x01, then a length-prefixed
            // username and password; a length byte of zero, or above 127 (negative as a signed
            // byte), fails with ERR_AUTH.
            inputStream.read(buff);
            if (buff[0] != (byte) 0x01) {
                return Socks5WebRtcHandler.ERR_AUTH;
            }

            // 检查用户名长度
            inputStream.read(buff);
            if (buff[0] <= 0) {
                return Socks5WebRtcHandler.ERR_AUTH;
            }

            int nUser = buff[0];
            byte[] user = new byte[nUser];
            // A short read also fails, because read may return fewer bytes than requested.
            if (inputStream.read(user) != nUser) {
                return Socks5WebRtcHandler.ERR_AUTH;
            }
            // 读取用户名
            String username = new String(user);

            // 检查密码长度
            inputStream.read(buff);
            if (buff[0] <= 0) {
                return Socks5WebRtcHandler.ERR_AUTH;
            }

            // 读取密码
            int nPass = buff[0];
            byte[] pass = new byte[nPass];
            if (inputStream.read(pass) != nPass) {
                return Socks5WebRtcHandler.ERR_AUTH;
            }

            String password = new String(pass);

            // 到此username 和 password 即为验证用的。
            if (!ProxyLineManager.getInstance().verifyPassword(username, password)) {
                // 验证失败，按照协议应该关闭连接
                byte[] authRep = new byte[2];
                // Failure reply is version 0x01 with a non-zero status; returning ERR_AUTH makes
                // run skip relaying and close the connection.
                authRep[0] = 0x01;
                authRep[1] = 0x01; // 其它非 0 的值为验证失败。

                // 发送回复。
                outputStream.write(authRep);
                return ERR_AUTH; // 关闭
            }

            // From here on the username replaces the placeholder in logs and ProxyLineManager
            // calls.
            this.user = username;

            // 回复鉴权通过
            byte[] authRep = new byte[2];
            authRep[0] = 0x01;
            authRep[1] = 0x00;
            outputStream.write(authRep);
        }

        // 验证连接请求

        byte[] requestMsg = new byte[4]; // ver cmd 0x00 addr_type
        // Request header: version, command, reserved, address type; only the command and the
        // address type are used.
        inputStream.read(requestMsg);

        JCLog.d(TAG, String.format("%s-%s 协议头包括: %s", user, channelLabel, Arrays.toString(requestMsg)));

        byte cmd = requestMsg[1];
        byte addrType = requestMsg[3];

        // 开始解析目标地址
        String host = readAddress(addrType, inputStream);

        // 读取端口2 字节
        byte[] portBuf = new byte[2];
        inputStream.read(portBuf);

        // The port is big-endian, and masking with 0xFFFF turns the signed short into 0..65535;
        // for example, bytes 0x1F 0x90 give 8080.
        int port = ByteBuffer.wrap(portBuf).asShortBuffer().get() & 0xFFFF;
        JCLog.i(TAG, String.format("%s 连接成功，目标地址为 %s; 端口: %s", channelLabel, host, port));

        // The reply holds version, status, reserved, address type, the local address and the local
        // port, so it is 6 + 4 = 10 bytes for IPv4 and 6 + 16 = 22 for IPv6.
        byte[] localAddr = socket.getLocalAddress().getAddress();
        ByteBuffer byteBuffer = ByteBuffer.allocate(6 + localAddr.length);

        byteBuffer.put((byte) SOCKS_VERSION);
        // Only CONNECT is accepted; any other command still gets a reply, with status 0x05, and
        // negotiate returns ERR_COMMAND so run stops before relaying.
        if (0x01 == cmd) { // CONNECT
            byteBuffer.put((byte) RESULT_OK);
        } else {
            byteBuffer.put((byte) 0x05); // 非 CONNECT 命令，回复 0x05
            resultCode = Socks5WebRtcHandler.ERR_COMMAND;
        }

        byteBuffer.put((byte) 0x00); //保留
        byteBuffer.put(localAddr.length == 16 ? ADDR_IPV6 : ADDR_IPV4);
        byteBuffer.put(localAddr);

        byteBuffer.putShort((short) (socket.getLocalPort() & 0xFFFF));

        outputStream.write(byteBuffer.array());
        outputStream.flush();

        // Binding also happens when the command was rejected; close later calls removeSocket with
        // the same portId.
        ProxyLineManager.getInstance().bindSocket(portId, user);

        return resultCode;
    }

    /**
     * 从指定socket流读取地址字符串
     *
     * @param addrType    地址类型
     * @param inputStream 数据流
     * @return 地址字符串
     * @throws IOException 读失败
     */
    private String readAddress(byte addrType, InputStream inputStream) throws IOException {
        // Stays null for an address type other than the three known codes; negotiate still reads
        // the two port bytes afterwards.
        String host = null;
        switch (addrType) {
            case ADDR_IPV4: {
                byte ipbuf[] = new byte[4];
                inputStream.read(ipbuf);
                InetAddress ip = InetAddress.getByAddress(ipbuf);
                host = ip.getHostAddress();
            }
            break;
            case ADDR_IPV6: {
                byte ipbuf[] = new byte[16];
                inputStream.read(ipbuf);
                InetAddress ip = InetAddress.getByAddress(ipbuf);
                host = ip.getHostAddress();
            }
            break;
            case ADDR_DOMAIN:
                // The domain length comes from read(), which yields 0..255, unlike the signed byte
                // reads used for the other lengths.
                int hostLen = inputStream.read();
                byte hostBuf[] = new byte[hostLen];
                inputStream.read(hostBuf);
                // Decoded with the platform default charset.
                host = new String(hostBuf);
                break;
        }

        return host;
    }

    public void close() {
        // Setting STATE_CLOSED first means any loop still checking state exits.
        state = Socks5WebRtcHandler.STATE_CLOSED;

        JCLog.i(TAG, String.format("%s: SOCK5连接结束. 持续 %s 秒, 转入 %s K， 转出 %s K",
                channelLabel,
                (System.currentTimeMillis() - startTime) / 1000,
                bytesFromRtc >> 10, bytesToRtc >> 10));


        // Releases the channel, then the streams and socket, then the ProxyLineManager entries
        // keyed by user and portId, and finally reports the stored result to the listener.
        RtcUtils.closeDataChannel(dataChannel);
        CloseUtils.closeQuietly(socketIn);
        CloseUtils.closeQuietly(socketOut);
        CloseUtils.closeQuietly(socket);

        ProxyLineManager.getInstance().closeLine(user);
        ProxyLineManager.getInstance().removeSocket(portId);

        listener.onClosed(this, result);
    }

    @Override
    public void run() {
        JCLog.i(TAG, String.format("%s-%s: SOCKET 连接成功.", user, channelLabel));

        // Listener callbacks arrive in order: onStarted, then onNegotiationFailed or
        // onRelayStarted, possibly onInputClosed, and onClosed from close in the finally block.
        listener.onStarted(this);

        try {
            try {
                socketIn = socket.getInputStream();
                socketOut = socket.getOutputStream();

                state = Socks5WebRtcHandler.STATE_HANDSHAKE;

                result = negotiate(socketIn, socketOut);
            } catch (IOException e) {
                e.printStackTrace();
                result = Socks5WebRtcHandler.ERR_IO;

                state = Socks5WebRtcHandler.STATE_CLOSED;
            }

            // Any non-OK handshake result, ERR_COMMAND included, skips relaying; the finally block
            // still calls close.
            if (result != Socks5WebRtcHandler.RESULT_OK) {
                JCLog.w(TAG, String.format("UN_AUTH-%s: SOCK5 协议失败. %s", channelLabel, result));

                state = Socks5WebRtcHandler.STATE_CLOSED;
                listener.onNegotiationFailed(this, result);
                return;
            }

            state = Socks5WebRtcHandler.STATE_RELAY;
            listener.onRelayStarted(this);

            startTime = System.currentTimeMillis();

            JCLog.i(TAG, String.format("%s-%s: SOCK5 协议连接已经建立.", user, channelLabel));

            // 设置 DataChannel的回调
            dataChannel.registerObserver(new DataChannel.Observer() {
                @Override
                public void onBufferedAmountChange(long l) {
                }

                @Override
                public void onStateChange() {
                    // CLOSING and CLOSED are handled alike. Closing the socket makes the relay
                    // loop's blocked read throw, and because state is no longer STATE_RELAY, the
                    // catch keeps ERR_CHANNEL_CLOSED as the result.
                    switch (dataChannel.state()) {
                        case CLOSED:
                            JCLog.i(TAG, String.format("%s-%s: Rtc DataChannel 已断开.", user, channelLabel));
                            state = Socks5WebRtcHandler.STATE_CLOSED;
                            result = Socks5WebRtcHandler.ERR_CHANNEL_CLOSED;
                            CloseUtils.closeQuietly(socket);
                            break;
                        case CLOSING:
                            JCLog.i(TAG, String.format("%s-%s: Rtc DataChannel 正在断开.", user, channelLabel));
                            state = Socks5WebRtcHandler.STATE_CLOSED;
                            result = Socks5WebRtcHandler.ERR_CHANNEL_CLOSED;
                            CloseUtils.closeQuietly(socket);
                            break;
                        case OPEN:
                            JCLog.i(TAG, String.format("%s-%s: Rtc DataChannel OPEN", user, channelLabel));
                            break;
                        case CONNECTING:
                            JCLog.i(TAG, String.format("%s-%s: Rtc DataChannel CONNECTING", user, channelLabel));
                            break;
                    }

                }

                // Throttles the debug log of incoming data: sizes are summed in logBytes and
                // logged at most once every five seconds, with the first message logged at once
                // because lastLogTime starts at 0.
                private static final long MESSAGE_LOG_INTERVAL_MS = 5 * 1000;

                private long lastLogTime = 0;
                private long logBytes = 0;

                @Override
                public void onMessage(DataChannel.Buffer buffer) {
                    try {
                        // Copies the remaining bytes out of the message; a 1200-byte message, for
                        // example, adds 1200 to logBytes and to bytesFromRtc.
                        byte[] data = new byte[buffer.data.remaining()];
                        buffer.data.get(data);

                        logBytes += data.length;

                        if (System.currentTimeMillis() - lastLogTime > MESSAGE_LOG_INTERVAL_MS){
                            JCLog.d(TAG, String.format("%s-%s: Rtc DataChannel 数据到达. %s 字节", user, channelLabel, logBytes));

                            logBytes = 0;
                            lastLogTime = System.currentTimeMillis();
                        }


                        // The socket is written on the callback thread, while the relay thread
                        // only reads from the socket.
                        socketOut.write(data);

                        lastActivityTime = System.currentTimeMillis(); // 更新活动时间

                        bytesFromRtc += data.length;
                    } catch (IOException e) {
                        e.printStackTrace();

                        // A failed write ends relaying through state; the relay thread notices
                        // once its current read returns.
                        result = Socks5WebRtcHandler.ERR_WRITE;
                        state = Socks5WebRtcHandler.STATE_CLOSED;
                    }
                }
            });

            // 转发流程
            byte[] buf = new byte[BUFFER_SIZE];

            while (state == Socks5WebRtcHandler.STATE_RELAY) {
                try {
                    int bytesRead = socketIn.read(buf);
                    if (bytesRead == -1) {
                        // End of socket input leaves the loop through continue, since state is no
                        // longer STATE_RELAY, and hands over to the idle wait in the finally block
                        // while DataChannel data can still reach the socket.
                        state = Socks5WebRtcHandler.STATE_INPUT_CLOSED;
                        result = RESULT_EOF;

                        JCLog.i(TAG, String.format("%s-%s: SOCKET 上行数据结束.", user, channelLabel));
                        continue;
                    }

                    // avail only feeds logs and ProxyLineManager; it does not size any read.
                    int avail = socketIn.available();

                    long lastAmount = -1;
                    long lastActive = 0;
                    // 等待 DataChannel 发送缓冲清空，缓冲量 20 秒无变化视为发送超时
                    while (state == Socks5WebRtcHandler.STATE_RELAY) {
                        // Backpressure: each chunk waits until bufferedAmount reaches zero,
                        // polling every 100 ms. The timer restarts whenever the amount changes, so
                        // only 20 s with an unchanged non-zero amount throws the timeout, which
                        // the IOException catch turns into ERR_IO.
                        long amount = dataChannel.bufferedAmount();
                        if (lastAmount != amount) {
                            lastActive = System.currentTimeMillis();
                            lastAmount = amount;
                        }

                        if (amount <= 0) {
                            break;
                        }

                        JCLog.d(TAG, String.format("%s-%s: STEP_1: IS_available: %s; RTC AMOUNT: %s", user, channelLabel, avail, amount));
                        ProxyLineManager.getInstance().updateBufferStatus(user, amount, avail, 0);

                        if (System.currentTimeMillis() - lastActive > (20 * 1000)) {
                            throw new IOException("WebRtc send Timeout.");
                        }

                        try {
                            synchronized (this) {
                                // The timed wait on this serves as the 100 ms pause between polls.
                                wait(100);
                            }

                            JCLog.d(TAG, String.format("%s: SOCKET 上行 Waiting, %s", channelLabel, amount));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Only the first bytesRead bytes of buf are wrapped, and the true argument
                    // marks the message as binary.
                    dataChannel.send(new DataChannel.Buffer(ByteBuffer.wrap(buf, 0, bytesRead), true));

                    bytesToRtc += bytesRead;

                    JCLog.d(TAG, String.format("%s: SOCKET 数据到达. DataChannel状态: %s, 转发%s 字节", channelLabel,
                            dataChannel.state(),
                            bytesRead));

                    ProxyLineManager.getInstance().updateBufferStatus(user, dataChannel.bufferedAmount(), avail, bytesRead);
                } catch (IOException e) {
                    // result becomes ERR_IO only while still relaying, so a reason already set by
                    // the observer, such as ERR_CHANNEL_CLOSED or ERR_WRITE, is kept.
                    if (state == Socks5WebRtcHandler.STATE_RELAY) {
                        result = Socks5WebRtcHandler.ERR_IO;
                    }
                    state = Socks5WebRtcHandler.STATE_CLOSED;
                    JCLog.e(TAG, String.format("%s: SOCKET发生IO异常", channelLabel));
                } catch (Exception e) {
                    // Any other exception also ends relaying with ERR_IO.
                    state = Socks5WebRtcHandler.STATE_CLOSED;
                    result = Socks5WebRtcHandler.ERR_IO;
                    JCLog.e(TAG, String.format("%s: SOCKET发生异常 " + e.getMessage(), channelLabel));
                }
            }
        } finally {
            // 等待10秒

            if (state == Socks5WebRtcHandler.STATE_INPUT_CLOSED) {
                // After input ends, the socket stays open until no DataChannel message has arrived
                // for IDLE_TIMEOUT_MS. The loop ends only on time and checks every 2 s, so with a
                // last message at 3 s the first check past 13 s, at 14 s, ends it.
                listener.onInputClosed(this);

                lastActivityTime = System.currentTimeMillis();

                while (System.currentTimeMillis() - lastActivityTime < IDLE_TIMEOUT_MS) {
                    synchronized (this) {
                        try {
                            wait(2000); // 2秒检查一次
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                JCLog.i(TAG, String.format("%s: SOCKET输入结束后，DataChannel 长时间无数据. 连接关闭", channelLabel));
            }

            // Runs on every exit from the try block, including negotiation failure, relay errors
            // and the idle timeout.
            close();
        }
    }
}
