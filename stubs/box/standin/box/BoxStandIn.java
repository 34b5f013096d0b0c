/* Stand-in for the box device (jcnas HTTP RPC, simpledownload[2], upload[2], UDP discovery), not the real box. */
package standin.box;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A plain box on loopback: one HTTP server ({@code POST /jcnas} with {@code request=<json>}, the
 * two download paths with Range and the two upload paths with offset) and one UDP responder for the
 * discovery probe. Every op works on {@link BoxState}, which keeps a folder of its own.
 * <p>
 * Settings (system properties for {@link #main}): box.host (127.0.0.1), box.port (0 = any),
 * box.udpPort (2222, -1 = none), box.root (a new temp folder), box.code, box.sn, box.apiVersion, box.usb (a folder
 * served as a USB disk plugged into the box; none if unset) and box.cloud (the cloud's address, see {@link CloudLink}).
 */
public class BoxStandIn {
    private final BoxState state;
    private final String host;
    private final int wantedPort;
    private final int wantedUdpPort;
    private final List<String> receivedUris = Collections.synchronizedList(new ArrayList<>());
    private final List<JSONObject> receivedPayloads = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, ArrayDeque<Integer>> faults = new HashMap<>();
    private volatile java.util.concurrent.CountDownLatch uploadGate;
    private HttpServer http;
    private ExecutorService executor;
    private DatagramSocket udp;
    private Thread udpThread;

    public BoxStandIn(String host, int port, int udpPort, File root, String boxCode, String boxSn, int apiVersion) {
        this.host = host;
        this.wantedPort = port;
        this.wantedUdpPort = udpPort;
        this.state = new BoxState(root, boxCode, boxSn, apiVersion);
    }

    public synchronized void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), wantedPort), 0);
        http.createContext("/jcnas", this::handleHttp);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "box-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();
        state.hport = http.getAddress().getPort();
        state.ipv4 = host;
        if (wantedUdpPort >= 0) {
            udp = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(host), wantedUdpPort));
            udpThread = new Thread(this::udpLoop, "box-udp");
            udpThread.setDaemon(true);
            udpThread.start();
        }
        state.reportOnline();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
        if (udp != null) {
            udp.close();
            udp = null;
        }
    }

    public int getPort() {
        return state.hport;
    }

    public int getUdpPort() {
        return udp == null ? -1 : udp.getLocalPort();
    }

    public BoxState getState() {
        return state;
    }

    /** Every uri received on /jcnas, in order, e.g. "jcnas://box/v2/fs/ls". */
    public List<String> getReceivedUris() {
        synchronized (receivedUris) {
            return new ArrayList<>(receivedUris);
        }
    }

    /** The payload of every request received on /jcnas whose uri ends with moduleOp (e.g. "iot/ptzControl"), in order. */
    public List<JSONObject> getReceivedPayloads(String moduleOp) {
        List<JSONObject> found = new ArrayList<>();
        synchronized (receivedPayloads) {
            for (JSONObject r : receivedPayloads) {
                if (r.optString("uri").endsWith("/" + moduleOp)) {
                    found.add(r.optJSONObject("payload"));
                }
            }
        }
        return found;
    }

    /** The next request for module/op gets this code instead of being done (as a busy or failing box would); calls queue up. */
    public void failNext(String moduleOp, int code) {
        synchronized (faults) {
            faults.computeIfAbsent(moduleOp, k -> new ArrayDeque<>()).add(code);
        }
    }

    /** While held, data uploads wait before they are taken in (as on a slow link); false lets them go on. */
    public void holdUploads(boolean hold) {
        java.util.concurrent.CountDownLatch gate = uploadGate;
        uploadGate = hold ? new java.util.concurrent.CountDownLatch(1) : null;
        if (gate != null) {
            gate.countDown();
        }
    }

    // ---- UDP discovery: 1 byte env probe, one flat JSON reply of string values ----

    private void udpLoop() {
        byte[] buf = new byte[64];
        DatagramSocket socket = udp;
        while (socket != null && !socket.isClosed()) {
            try {
                DatagramPacket probe = new DatagramPacket(buf, buf.length);
                socket.receive(probe);
                byte[] reply = state.discoveryReply().toString().getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(reply, reply.length, probe.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    // ---- HTTP ----

    private void handleHttp(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/jcnas") || path.equals("/jcnas/")) {
                handleRpc(ex);
            } else if (path.equals("/jcnas/simpledownload") || path.equals("/jcnas/simpledownload2")) {
                handleDownload(ex);
            } else if (path.equals("/jcnas/upload") || path.equals("/jcnas/upload2")) {
                handleUpload(ex, path.endsWith("2"));
            } else {
                sendJson(ex, 404, BoxState.error(404, "not found"));
            }
        } catch (Exception e) {
            sendJson(ex, 500, BoxState.error(500, String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void handleRpc(HttpExchange ex) throws IOException, JSONException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> form = parseQuery(body);
        JSONObject req = new JSONObject(form.getOrDefault("request", "{}"));
        String uri = req.optString("uri");
        receivedUris.add(uri);
        // jcnas://box/<version>/<module>/<op>
        String[] parts = URI.create(uri).getPath().replaceFirst("^/", "").split("/");
        String version = parts.length > 0 ? parts[0] : "";
        String module = parts.length > 1 ? parts[1] : "";
        String op = parts.length > 2 ? parts[2] : "";
        JSONObject payload = req.optJSONObject("payload");
        if (payload == null) {
            payload = new JSONObject();
        }
        receivedPayloads.add(new JSONObject().put("uri", uri).put("payload", payload));
        Integer fault;
        synchronized (faults) {
            ArrayDeque<Integer> queue = faults.get(module + "/" + op);
            fault = queue == null ? null : queue.poll();
        }
        JSONObject reply;
        if (fault != null) {
            reply = BoxState.error(fault, "fault " + fault);
        } else {
            reply = state.handle(version, module, op, payload, req.optString("session", null), req.optString("token", null));
        }
        reply.put("requestId", req.optInt("requestId"));
        reply.put("uri", uri);
        if (req.has("reqNo")) {
            reply.put("reqNo", req.optString("reqNo"));
        }
        sendJson(ex, 200, reply);
    }

    private void handleDownload(HttpExchange ex) throws IOException {
        Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
        String session = ex.getRequestHeaders().getFirst("session");
        String token = ex.getRequestHeaders().getFirst("token");
        // the players put the user's token in the query (simpledownload?path=…&token=…)
        if (!state.mayTransfer(session, token != null ? token : q.get("token"), q.get("shareCode"))) {
            sendJson(ex, 403, BoxState.error(2000, "session invalid"));
            return;
        }
        File file = q.containsKey("uri") ? state.trashFile(q.get("uri")) : state.resolve(q.get("path"));
        if (file == null || !file.isFile()) {
            sendJson(ex, 404, BoxState.error(1002, "file not found"));
            return;
        }
        long length = file.length();
        long from = 0;
        String range = ex.getRequestHeaders().getFirst("range");
        if (range != null && range.startsWith("bytes=")) {
            String start = range.substring(6).split("-")[0].trim();
            from = start.isEmpty() ? 0 : Long.parseLong(start);
        }
        if (from > length) {
            sendJson(ex, 416, BoxState.error(416, "range not satisfiable"));
            return;
        }
        ex.getResponseHeaders().set("md5", BoxState.md5(file));
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if (from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
        }
        ex.sendResponseHeaders(from > 0 ? 206 : 200, length - from == 0 ? -1 : length - from);
        try (RandomAccessFile raf = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            raf.seek(from);
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = raf.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
    }

    private void handleUpload(HttpExchange ex, boolean byUuid) throws IOException, InterruptedException {
        java.util.concurrent.CountDownLatch gate = uploadGate;
        if (gate != null) {
            gate.await(30, java.util.concurrent.TimeUnit.SECONDS);
        }
        String key = byUuid ? ex.getRequestHeaders().getFirst("uuid") : ex.getRequestHeaders().getFirst("magic");
        String session = ex.getRequestHeaders().getFirst("session");
        String token = ex.getRequestHeaders().getFirst("token");
        String offsetHeader = ex.getRequestHeaders().getFirst("offset");
        long offset = offsetHeader == null ? 0 : Long.parseLong(offsetHeader.trim());
        BoxState.Upload up = state.findUpload(key);
        if (up == null || !state.mayTransfer(session, token, ex.getRequestHeaders().getFirst("collectCode"))) {
            sendJson(ex, up == null ? 404 : 403, BoxState.error(up == null ? 1003 : 2000, up == null ? "no such upload" : "session invalid"));
            return;
        }
        byte[] data = readAll(ex.getRequestBody());
        JSONObject reply = state.writeUpload(up, offset, data);
        sendJson(ex, reply.optInt("code") == 0 ? 200 : 400, reply);
    }

    // ---- helpers ----

    private static void sendJson(HttpExchange ex, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    public static void main(String[] args) throws Exception {
        String rootProp = System.getProperty("box.root");
        File root = rootProp != null ? new File(rootProp) : Files.createTempDirectory("box-standin").toFile();
        BoxStandIn box = new BoxStandIn(System.getProperty("box.host", "127.0.0.1"),
                Integer.getInteger("box.port", 0), Integer.getInteger("box.udpPort", 2222), root,
                System.getProperty("box.code", "BOX0STANDIN1"), System.getProperty("box.sn", "SN0STANDIN1"),
                Integer.getInteger("box.apiVersion", 3400));
        if (System.getProperty("box.usb") != null) {
            box.getState().plugUsbDisk(new File(System.getProperty("box.usb")));
        }
        box.start();
        System.out.println("box stand-in on http://" + box.host + ":" + box.getPort() + "/jcnas, udp " + box.getUdpPort() + ", folder " + root);
        Thread.currentThread().join();
    }
}
