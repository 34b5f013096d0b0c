// Stand-in for the cloud's WebRTC signalling service (the WebSocket at JCHost.getHostWs() + "/rtc/client/v1" that
// passes a phone's offer for a camera stream to the box and the box's answer back), not the real one.
// It listens on loopback only (the app is pointed at it with -Djc.host.ws=ws://127.0.0.1:<port>), speaks plain
// RFC 6455 text frames, keeps every message a phone sends, and answers each offer as the box's camera end would:
// one answer whose media sections take the offered ones (first H264 format, or the first offered) in the opposite
// direction. No media flows: that needs the WebRTC natives on both ends. Other services of the same WebSocket host
// (e.g. the cloud's box-activation events at /api/v1) are served on their own paths through route().
package standin.signal;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class SignalStandIn implements AutoCloseable {
    public static final String PATH = "/rtc/client/v1";
    public static final String CONNECT = "jcws://jccontroller/v2/signal/connect";
    private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final List<JSONObject> received = Collections.synchronizedList(new ArrayList<>());
    private final List<String> tokens = Collections.synchronizedList(new ArrayList<>());
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private ServerSocket server;

    /**
     * Another service on this host: it gets each text message a phone sends on its path, with the phone's headers;
     * send throws UncheckedIOException once that phone's socket is closed.
     */
    public interface Route {
        void onMessage(Map<String, String> headers, JSONObject message, Consumer<String> send) throws JSONException;
    }

    /** Serves path (e.g. "/api/v1") with route from now on. */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public synchronized void start() throws IOException {
        server = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::acceptLoop, "signal-accept");
        t.setDaemon(true);
        t.start();
    }

    /** The value for jc.host.ws. */
    public String getUrl() {
        return "ws://127.0.0.1:" + server.getLocalPort();
    }

    /** The x-jc-token of every phone that opened a signalling socket, in order. */
    public List<String> getTokens() {
        synchronized (tokens) {
            return new ArrayList<>(tokens);
        }
    }

    /** Every message the phones sent ({uri, reqNo, payload}), in order. */
    public List<JSONObject> getReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    @Override
    public synchronized void close() throws IOException {
        if (server != null) {
            server.close();
        }
    }

    private void acceptLoop() {
        try {
            while (true) {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "signal-conn");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException closed) {
            // server closed
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String requestLine = readLine(in);
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                }
            }
            String key = headers.get("sec-websocket-key");
            String[] request = requestLine.split(" ");
            Route route = request.length > 1 ? routes.get(request[1]) : null;
            if (!requestLine.startsWith("GET ") || (route == null && !requestLine.startsWith("GET " + PATH + " ")) || key == null) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + WS_GUID).getBytes(StandardCharsets.US_ASCII)));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            tokens.add(headers.getOrDefault("x-jc-token", ""));
            StringBuilder message = new StringBuilder();
            while (true) {
                int b0 = in.readUnsignedByte();
                int b1 = in.readUnsignedByte();
                long len = b1 & 0x7f;
                if (len == 126) {
                    len = in.readUnsignedShort();
                } else if (len == 127) {
                    len = in.readLong();
                }
                byte[] mask = new byte[4];
                if ((b1 & 0x80) != 0) {
                    in.readFully(mask);
                }
                byte[] data = new byte[(int) len];
                in.readFully(data);
                for (int i = 0; i < data.length; i++) {
                    data[i] ^= mask[i % 4];
                }
                int opcode = b0 & 0x0f;
                if (opcode == 8) {          // close: echo it and end
                    writeFrame(out, 8, data);
                    return;
                } else if (opcode == 9) {   // ping
                    writeFrame(out, 10, data);
                } else if (opcode == 1 || opcode == 0) {
                    message.append(new String(data, StandardCharsets.UTF_8));
                    if ((b0 & 0x80) != 0 && route != null) {
                        route.onMessage(headers, new JSONObject(message.toString()), text -> send(out, text));
                        message.setLength(0);
                    } else if ((b0 & 0x80) != 0) {
                        onMessage(out, new JSONObject(message.toString()));
                        message.setLength(0);
                    }
                }
            }
        } catch (IOException | JSONException | NoSuchAlgorithmException e) {
            // the phone went away or sent something that is not a signal: the socket ends
        }
    }

    private void onMessage(OutputStream out, JSONObject msg) throws IOException, JSONException, NoSuchAlgorithmException {
        received.add(msg);
        JSONObject payload = msg.optJSONObject("payload");
        if (!CONNECT.equals(msg.optString("uri")) || payload == null || !"offer".equals(payload.optString("mtype"))) {
            return;   // a candidate goes on to the box; nothing comes back for it
        }
        JSONObject reply = new JSONObject().put("type", payload.optString("type")).put("boxCode", payload.optString("boxCode"));
        if (!payload.optString("url").startsWith("rtsp://") || payload.optString("boxCode").isEmpty()) {
            reply.put("mtype", "error").put("message", "no camera stream for url " + payload.optString("url"));
        } else {
            reply.put("mtype", "answer").put("sdp", answer(payload.optString("sdp")));
        }
        String text = new JSONObject().put("uri", CONNECT).put("reqNo", msg.optString("reqNo")).put("payload", reply).toString();
        synchronized (out) {
            writeFrame(out, 1, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(OutputStream out, String text) {
        try {
            synchronized (out) {
                writeFrame(out, 1, text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException gone) {
            throw new java.io.UncheckedIOException("the phone closed its socket", gone);
        }
    }

    /** The camera end's answer: each offered media section, one format, the opposite direction. */
    private String answer(String offer) throws NoSuchAlgorithmException {
        byte[] identity = new byte[32];
        random.nextBytes(identity);
        StringBuilder fingerprint = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(identity)) {
            fingerprint.append(fingerprint.length() == 0 ? "" : ":").append(String.format("%02X", b));
        }
        String ufrag = UUID.randomUUID().toString().substring(0, 8);
        String pwd = UUID.randomUUID().toString().replace("-", "");
        StringBuilder media = new StringBuilder();
        List<String> mids = new ArrayList<>();
        for (String section : offer.split("\r?\n(?=m=)")) {
            if (!section.startsWith("m=")) {
                continue;   // the session part
            }
            String[] lines = section.substring(2).split("\r?\n");
            String[] m = lines[0].split(" ");
            String mid = String.valueOf(mids.size());
            String format = m.length > 3 ? m[3] : "0";
            String direction = "sendonly";
            boolean h264 = false;
            for (String l : lines) {
                if (l.startsWith("a=mid:")) {
                    mid = l.substring(6);
                } else if (!h264 && l.startsWith("a=rtpmap:") && l.toUpperCase().contains(" H264/")) {
                    format = l.substring(9, l.indexOf(' '));
                    h264 = true;
                } else if (l.equals("a=sendonly")) {
                    direction = "recvonly";
                } else if (l.equals("a=inactive")) {
                    direction = "inactive";
                }
            }
            mids.add(mid);
            media.append("m=").append(m[0]).append(" 9 ").append(m.length > 2 ? m[2] : "UDP/TLS/RTP/SAVPF").append(' ').append(format).append("\r\n")
                    .append("c=IN IP4 0.0.0.0\r\n").append("a=mid:").append(mid).append("\r\n").append("a=").append(direction).append("\r\n")
                    .append("a=ice-ufrag:").append(ufrag).append("\r\na=ice-pwd:").append(pwd).append("\r\n")
                    .append("a=fingerprint:sha-256 ").append(fingerprint).append("\r\na=setup:active\r\na=rtcp-mux\r\n");
            for (String l : lines) {
                if (l.startsWith("a=rtpmap:" + format + " ") || l.startsWith("a=fmtp:" + format + " ")) {
                    media.append(l).append("\r\n");
                }
            }
        }
        return "v=0\r\no=- " + Math.abs(random.nextLong()) + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                + "a=group:BUNDLE " + String.join(" ", mids) + "\r\n" + media;
    }

    private static void writeFrame(OutputStream out, int opcode, byte[] data) throws IOException {
        out.write(0x80 | opcode);
        if (data.length < 126) {
            out.write(data.length);
        } else if (data.length < 65536) {
            out.write(126);
            out.write(data.length >> 8);
            out.write(data.length & 0xff);
        } else {
            out.write(127);
            for (int shift = 56; shift >= 0; shift -= 8) {
                out.write((int) ((long) data.length >> shift) & 0xff);
            }
        }
        out.write(data);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }
}
