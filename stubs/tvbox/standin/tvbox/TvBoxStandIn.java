/* Stand-in for the TV box's casting/remote-control service ("jcrc", UDP), not the real TV box. */
package standin.tvbox;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A plain TV box on loopback. One UDP socket answers
 * <ul>
 * <li>the discovery probe (one byte, env 2) with a flat JSON of string values, as the box stand-in does;</li>
 * <li>the app's requests {"requestId","token","uri","payload"} with {"requestId","code","message","data"},
 * doing what a TV box would: keep the key presses, volume, what is shown (image, document, web page,
 * video/audio and its position), and for "file/downloadFromClient" fetch the file from the phone's HTTP
 * server ("service" ?uuid=...&token=..., the uuid taken from path) and push "jcm/uploadResult" when done; a shown
 * phone file ("/controller/...") is read from that server as it plays. Playing a video or song pushes
 * "jcm/playerState", "jcm/progress" and "jcm/volume" as the player would: its state and progress once it plays
 * (after the answer), and its progress, the position moving on, every second while it plays.</li>
 * </ul>
 * Pushes carry "uri" = push path + "|" + box code (the key the app registers them under).
 * Settings (system properties for {@link #main}): tvbox.host (127.0.0.1), tvbox.port (2223), tvbox.code, tvbox.sn.
 */
public class TvBoxStandIn {
    public static final int KEYCODE_VOLUME_UP = 24;
    public static final int KEYCODE_VOLUME_DOWN = 25;
    public static final int KEYCODE_VOLUME_MUTE = 164;
    public static final int KEYCODE_MEDIA_PLAY = 126;
    public static final int KEYCODE_MEDIA_PAUSE = 127;
    private static final int MAX_VOLUME = 15;

    private final String host;
    private final int wantedPort;
    private final String boxCode;
    private final String boxSn;
    private DatagramSocket socket;
    private Thread thread;
    private volatile Thread ticker;

    private final List<String> receivedUris = Collections.synchronizedList(new ArrayList<>());
    private final List<Integer> keys = Collections.synchronizedList(new ArrayList<>());
    private final List<String> fetched = Collections.synchronizedList(new ArrayList<>());
    private final List<String> streamed = Collections.synchronizedList(new ArrayList<>());
    private volatile JSONObject showing;
    private volatile String showingUri;
    private volatile int volume = 7;
    private volatile boolean playing;
    private volatile long position;
    private volatile long duration;
    private volatile int zoom;

    public TvBoxStandIn(String host, int port, String boxCode, String boxSn) {
        this.host = host;
        this.wantedPort = port;
        this.boxCode = boxCode;
        this.boxSn = boxSn;
    }

    public static void main(String[] args) throws Exception {
        TvBoxStandIn tv = new TvBoxStandIn(System.getProperty("tvbox.host", "127.0.0.1"),
                Integer.getInteger("tvbox.port", 2223), System.getProperty("tvbox.code", "TV0001"),
                System.getProperty("tvbox.sn", "SN-TV0001"));
        tv.start();
        System.out.println("tv box stand-in on " + tv.host + ":" + tv.getPort());
        tv.thread.join();
    }

    public synchronized void start() throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(host), wantedPort));
        thread = new Thread(this::loop, "tvbox-udp");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
        stopTicking();
    }

    public int getPort() {
        return socket == null ? -1 : socket.getLocalPort();
    }

    public List<String> getReceivedUris() {
        synchronized (receivedUris) {
            return new ArrayList<>(receivedUris);
        }
    }

    public List<Integer> getKeys() {
        synchronized (keys) {
            return new ArrayList<>(keys);
        }
    }

    /** What the screen shows now (the payload of the last browser request), or null. */
    public JSONObject getShowing() {
        return showing;
    }

    public String getShowingUri() {
        return showingUri;
    }

    /** "name:bytes:md5" of every file fetched from the phone. */
    public List<String> getFetched() {
        synchronized (fetched) {
            return new ArrayList<>(fetched);
        }
    }

    /** "name:bytes:md5" of every shown phone file ("/controller/...") the TV read from the phone to play it. */
    public List<String> getStreamed() {
        synchronized (streamed) {
            return new ArrayList<>(streamed);
        }
    }

    public int getVolume() {
        return volume;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getPosition() {
        return position;
    }

    public int getZoom() {
        return zoom;
    }

    private void loop() {
        byte[] buf = new byte[65507];
        DatagramSocket s = socket;
        while (s != null && !s.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                s.receive(p);
                if (p.getLength() == 1) {
                    if (p.getData()[0] == 2) {
                        send(discoveryReply(), p.getSocketAddress());
                    }
                    continue;
                }
                JSONObject request = new JSONObject(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
                handle(request, p.getSocketAddress());
            } catch (IOException e) {
                return;
            } catch (JSONException e) {
                // not a request: ignored, as a box ignores garbage
            }
        }
    }

    JSONObject discoveryReply() throws JSONException {
        JSONObject info = new JSONObject().put("boxName", "TV " + boxCode).put("boxSn", boxSn).put("remark", "")
                .put("boxCode", boxCode);
        return new JSONObject().put("name", boxCode + "|" + boxSn).put("env", "2").put("port", String.valueOf(getPort()))
                .put("accept", "udp").put("boxName", "TV " + boxCode).put("hasAdmin", "1").put("boxInfo", info.toString())
                .put("platform", new JSONObject().put("os", "android").toString());
    }

    private void handle(JSONObject request, SocketAddress from) throws IOException, JSONException {
        String uri = request.optString("uri");
        JSONObject payload = request.optJSONObject("payload");
        if (payload == null) {
            payload = new JSONObject();
        }
        receivedUris.add(uri);
        int code = 0;
        String message = "ok";
        JSONObject data = new JSONObject();
        boolean started = false;
        String path = uri.startsWith("jcrc://android/") ? uri.substring("jcrc://android/".length()) : uri;
        switch (path) {
            case "v1/keycode/keyevent":
                onKey(payload.optInt("keycode"), from);
                break;
            case "v2/image/browser":
            case "v2/file/browser":
            case "v1/web/browser":
                showing = payload;
                showingUri = uri;
                zoom = 0;
                playFromPhone(payload, request.optString("token"));
                break;
            case "v2/image/turn":
                showing = payload;
                break;
            case "v2/video/browser":
            case "v2/audio/browser":
                showing = payload;
                showingUri = uri;
                playing = true;
                position = 0;
                duration = payload.optLong("duration", 0);
                started = true;
                playFromPhone(payload, request.optString("token"));
                break;
            case "v1/video/seek":
            case "v1/audio/seek":
                position = payload.optLong("position");
                pushPlayer(from);
                break;
            case "v1/file/zoomIn":
                zoom += Math.max(1, payload.optInt("ticks", 1));
                break;
            case "v1/file/zoomOut":
                zoom -= Math.max(1, payload.optInt("ticks", 1));
                break;
            case "v1/action/finish":
                showing = null;
                showingUri = null;
                playing = false;
                stopTicking();
                break;
            case "v1/motion/event":
                break;
            case "v1/file/downloadFromClient":
                // answered at once; the result follows as a push once the file is here
                JSONObject job = payload;
                String token = request.optString("token");
                new Thread(() -> fetchFromPhone(job, token, from), "tvbox-fetch").start();
                break;
            default:
                code = 404;
                message = "unknown uri " + uri;
        }
        JSONObject reply = new JSONObject().put("requestId", request.optLong("requestId")).put("code", code)
                .put("message", message).put("data", data);
        send(reply, from);
        if (started) {   // a player reports its state once it plays, after the answer
            pushPlayer(from);
            tick(from);
        }
    }

    private void onKey(int keycode, SocketAddress from) throws IOException, JSONException {
        keys.add(keycode);
        switch (keycode) {
            case KEYCODE_VOLUME_UP:
                volume = Math.min(MAX_VOLUME, volume + 1);
                pushVolume(from);
                break;
            case KEYCODE_VOLUME_DOWN:
                volume = Math.max(0, volume - 1);
                pushVolume(from);
                break;
            case KEYCODE_VOLUME_MUTE:
                volume = 0;
                pushVolume(from);
                break;
            case KEYCODE_MEDIA_PLAY:
                playing = true;
                pushPlayer(from);
                tick(from);
                break;
            case KEYCODE_MEDIA_PAUSE:
                playing = false;
                stopTicking();
                pushPlayer(from);
                break;
            default:
                break;
        }
    }

    /** path is the phone's "/controller/<uuid>/<name>"; its server serves the file by uuid to the logged-in token. */
    private void fetchFromPhone(JSONObject job, String token, SocketAddress from) {
        String localPath = job.optString("path");
        String name = localPath.substring(localPath.lastIndexOf('/') + 1);
        String[] parts = localPath.split("/");
        String uuid = parts.length >= 3 ? parts[parts.length - 2] : "";
        boolean ok = false;
        String md5 = job.optString("md5", null);
        try {
            String got = read(job.optString("service"), uuid, token, name, fetched);
            ok = got != null && (md5 == null || md5.isEmpty() || md5.equalsIgnoreCase(got));
        } catch (Exception e) {
            ok = false;
        }
        try {
            JSONObject body = new JSONObject().put("fileName", name).put("dest", "/tv/")
                    .put("md5", md5 == null ? JSONObject.NULL : md5).put("result", String.valueOf(ok));
            push("jcrc://android/v1/jcm/uploadResult", body, from);
        } catch (Exception ignored) {
            // the phone went away
        }
    }

    /** Reads the file with this uuid from the phone's server; adds "name:bytes:md5" to into; returns the md5, or null. */
    private static String read(String service, String uuid, String token, String name, List<String> into) throws Exception {
        URL url = new URL(service + "?uuid=" + URLEncoder.encode(uuid, "UTF-8")
                + "&token=" + URLEncoder.encode(token, "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(10000);
        String got = null;
        if (c.getResponseCode() == 200) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] b = new byte[8192];
                int n;
                while ((n = in.read(b)) > 0) {
                    out.write(b, 0, n);
                }
            }
            got = md5(out.toByteArray());
            into.add(name + ":" + out.size() + ":" + got);
        }
        c.disconnect();
        return got;
    }

    /**
     * A shown phone file (path "/controller/<uuid>/<name>"; for a photo in "currentFile") is read from the
     * phone's server ("service") as the TV plays it; box paths are the box's own.
     */
    private void playFromPhone(JSONObject payload, String token) {
        JSONObject file = payload;
        try {
            if (payload.has("currentFile")) {
                file = new JSONObject(payload.optString("currentFile"));
            }
        } catch (JSONException e) {
            return;
        }
        String path = file.optString("path");
        String service = payload.optString("service");
        String[] parts = path.split("/");
        if (!path.startsWith("/controller/") || parts.length < 4 || service.isEmpty()) {
            return;
        }
        new Thread(() -> {
            try {
                read(service, parts[2], token, parts[3], streamed);
            } catch (Exception e) {
                // the phone went away; nothing is played
            }
        }, "tvbox-play").start();
    }

    private void pushPlayer(SocketAddress from) throws IOException, JSONException {
        String state = playing ? "16" : "2";   // the app's player states: 16 playing, 2 paused
        push("jcrc://android/v1/jcm/playerState", new JSONObject().put("state", state), from);
        push("jcrc://android/v1/jcm/progress", progress(state), from);
    }

    private JSONObject progress(String state) throws JSONException {
        return new JSONObject().put("position", String.valueOf(position)).put("duration", String.valueOf(duration))
                .put("state", state);
    }

    /** While it plays, the position moves on a second at a time and "jcm/progress" is pushed, until paused or finished. */
    private synchronized void tick(SocketAddress to) {
        stopTicking();
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(1000);
                    if (ticker != Thread.currentThread() || !playing) {
                        return;
                    }
                    position += 1000;
                    if (duration > 0 && position >= duration) {   // finished
                        position = duration;
                        playing = false;
                        pushPlayer(to);
                        return;
                    }
                    push("jcrc://android/v1/jcm/progress", progress("16"), to);
                }
            } catch (InterruptedException | IOException | JSONException e) {
                // stopped, or the phone went away
            }
        }, "tvbox-progress");
        t.setDaemon(true);
        ticker = t;
        t.start();
    }

    private synchronized void stopTicking() {
        Thread t = ticker;
        ticker = null;
        if (t != null) {
            t.interrupt();
        }
    }

    private void pushVolume(SocketAddress from) throws IOException, JSONException {
        push("jcrc://android/v1/jcm/volume", new JSONObject().put("volume", String.valueOf(volume))
                .put("maxVolume", String.valueOf(MAX_VOLUME)), from);
    }

    private void push(String path, JSONObject body, SocketAddress to) throws IOException, JSONException {
        send(new JSONObject().put("uri", path + "|" + boxCode).put("payload", body), to);
    }

    private void send(JSONObject json, SocketAddress to) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        DatagramSocket s = socket;
        if (s != null) {
            s.send(new DatagramPacket(bytes, bytes.length, to));
        }
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
