// Stand-in for the box as a BLE GATT client of the phone during Wi-Fi set-up, not the real box.
// It says HELLO, takes the phone's request notifications (20-byte frames: type 1, message id,
// index, count, then a slice of the JSON {reqNo, uri, payload, token}) and writes its reply back
// in frames of the same form, after a short link delay. Given a Wi-Fi network it joins it a moment later: from then on
// it reports its LAN address (loopback) in its discover reply and, as a box that joined the network does, tells the
// cloud it is online (standin.box.CloudLink, when the box knows a cloud).
package standin.btle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BleBoxPeer {
    /** Phone -> box notifications (the phone names it WRITE_CHARACTERISTIC_UUID). */
    public static final UUID PHONE_TO_BOX = UUID.fromString("cd01e2b5-e3f1-4b40-9a20-a256e37a0bc3");
    /** Box -> phone writes (the phone names it NOTIFY_CHARACTERISTIC_UUID). */
    public static final UUID BOX_TO_PHONE = UUID.fromString("b2eeec32-9fe7-4554-b661-5c82535a964a");
    public static final UUID HELLO = UUID.fromString("a9bd7031-e262-427e-aac8-d8da649bff6a");

    private static final int FRAME = 20;
    private static final int HEADER = 4;
    private static final long LINK_DELAY_MS = 20;
    private static final long JOIN_DELAY_MS = 300;

    /** How the box writes a characteristic value to the phone. */
    public interface Link {
        void write(UUID characteristic, byte[] value);
    }

    private final Link link;
    private final String boxSn;
    private final String boxCode;
    private final String boxName;
    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "ble-box-peer");
        t.setDaemon(true);
        return t;
    });
    private ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private int nextIndex = 0;
    private int messageId = 0;
    private volatile boolean helloAnswered;
    private String ssid;
    private String password;
    private boolean joined;

    public BleBoxPeer(Link link, String boxSn, String boxCode, String boxName) {
        this.link = link;
        this.boxSn = boxSn;
        this.boxCode = boxCode;
        this.boxName = boxName;
    }

    public void sayHello() {
        radio.schedule(() -> link.write(HELLO, "HELLO".getBytes(StandardCharsets.US_ASCII)), LINK_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    public boolean isHelloAnswered() {
        return helloAnswered;
    }

    public synchronized String getSsid() {
        return ssid;
    }

    public synchronized String getPassword() {
        return password;
    }

    /** A notification from the phone. */
    public synchronized void onNotification(UUID characteristic, byte[] value) {
        if (HELLO.equals(characteristic)) {
            helloAnswered = "HELLO".equals(new String(value, StandardCharsets.US_ASCII));
            return;
        }
        if (!PHONE_TO_BOX.equals(characteristic) || value == null || value.length < HEADER || value[0] != 1) {
            return;
        }
        int index = value[2] & 0xff;
        int count = value[3] & 0xff;
        if (index == 0) {
            pending = new ByteArrayOutputStream();
            nextIndex = 0;
        }
        if (index != nextIndex) {
            return;
        }
        pending.write(value, HEADER, value.length - HEADER);
        nextIndex++;
        if (nextIndex == count) {
            String request = new String(pending.toByteArray(), StandardCharsets.UTF_8);
            radio.schedule(() -> answer(request), LINK_DELAY_MS, TimeUnit.MILLISECONDS);
        }
    }

    private void answer(String request) {
        try {
            JSONObject req = new JSONObject(request);
            JSONObject reply = new JSONObject().put("reqNo", req.optString("reqNo")).put("uri", req.optString("uri"));
            String uri = req.optString("uri");
            JSONObject payload = req.optJSONObject("payload");
            synchronized (this) {
                if (uri.endsWith("/admin/getSimpleInfo") || uri.endsWith("/admin/discover")) {
                    reply.put("code", 0).put("data", new JSONObject().put("boxSn", boxSn).put("boxCode", boxCode)
                            .put("boxName", boxName).put("name", boxCode + "|" + boxSn)
                            .put("hasNetwork", joined ? 1 : 0).put("hasAdmin", 0)
                            .put("address", joined ? new JSONArray().put("127.0.0.1") : null));
                } else if (uri.endsWith("/admin/setupWlan") && payload != null && !payload.optString("ssid").isEmpty()) {
                    ssid = payload.optString("ssid");
                    password = payload.optString("password");
                    reply.put("code", 0);
                    radio.schedule(this::join, JOIN_DELAY_MS, TimeUnit.MILLISECONDS);
                } else {
                    reply.put("code", 1).put("message", "unsupported");
                }
            }
            send(reply.toString());
        } catch (JSONException e) {
            // not a request: dropped, as the phone's own timeout then reports
        }
    }

    private void join() {
        synchronized (this) {
            joined = true;
        }
        standin.box.CloudLink.online(boxCode, boxSn, boxName, "127.0.0.1", 0);
    }

    private void send(String message) {
        byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
        int slice = FRAME - HEADER;
        int count = (bytes.length + slice - 1) / slice;
        int id = messageId++ & 0xff;
        for (int i = 0; i < count; i++) {
            int len = Math.min(slice, bytes.length - i * slice);
            byte[] frame = new byte[HEADER + len];
            frame[0] = 1;
            frame[1] = (byte) id;
            frame[2] = (byte) i;
            frame[3] = (byte) count;
            System.arraycopy(bytes, i * slice, frame, HEADER, len);
            link.write(BOX_TO_PHONE, frame);
        }
    }
}
