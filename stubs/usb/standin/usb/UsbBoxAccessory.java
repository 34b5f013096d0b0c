// Stand-in for the box on the far side of the USB accessory link, not the real box. It shares the
// accessory's byte stream through a file (the host's accessory descriptor is a file): it reads each
// request packet ('Z' 'C' version reserved, desc size, data size, desc JSON, data JSON) the phone
// writes and appends its reply packet for the phone to read next. Given a Wi-Fi network it joins it and tells the
// cloud it is online (standin.box.CloudLink, when the box knows a cloud).
package standin.usb;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class UsbBoxAccessory implements Runnable {
    private static final int HEADER = 12;

    private final File stream;
    private final String boxSn;
    private final String boxCode;
    private final String boxName;
    private volatile boolean running = true;
    private long readPos = 0;
    private String ssid;
    private String password;

    public UsbBoxAccessory(File stream, String boxSn, String boxCode, String boxName) {
        this.stream = stream;
        this.boxSn = boxSn;
        this.boxCode = boxCode;
        this.boxName = boxName;
    }

    /** Empties the shared stream and starts answering. */
    public void start() throws IOException {
        stream.getParentFile().mkdirs();
        new FileOutputStream(stream).close();
        Thread thread = new Thread(this, "usb-box-accessory");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        running = false;
    }

    public synchronized String getSsid() {
        return ssid;
    }

    public synchronized String getPassword() {
        return password;
    }

    @Override
    public void run() {
        while (running) {
            try {
                byte[] packet = nextPacket();
                if (packet == null) {
                    Thread.sleep(10);
                    continue;
                }
                byte[] reply = handle(packet);
                try (FileOutputStream out = new FileOutputStream(stream, true)) {
                    out.write(reply);
                }
                readPos += reply.length;
            } catch (IOException | JSONException | InterruptedException e) {
                running = false;
            }
        }
    }

    /** The next whole packet after readPos, or null while it is not all written yet. */
    private byte[] nextPacket() throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(stream, "r")) {
            long available = raf.length() - readPos;
            if (available < HEADER) {
                return null;
            }
            byte[] header = new byte[HEADER];
            raf.seek(readPos);
            raf.readFully(header);
            ByteBuffer b = ByteBuffer.wrap(header);
            if (b.get() != 'Z' || b.get() != 'C' || b.get() != 0) {
                throw new IOException("not a version 0 packet");
            }
            b.get();
            int total = HEADER + b.getInt() + b.getInt();
            if (available < total) {
                return null;
            }
            byte[] packet = new byte[total];
            raf.seek(readPos);
            raf.readFully(packet);
            readPos += total;
            return packet;
        }
    }

    private synchronized byte[] handle(byte[] packet) throws JSONException {
        ByteBuffer b = ByteBuffer.wrap(packet, 4, 8);
        int descSize = b.getInt();
        int dataSize = b.getInt();
        JSONObject desc = new JSONObject(new String(packet, HEADER, descSize, StandardCharsets.UTF_8));
        String body = new String(packet, HEADER + descSize, dataSize, StandardCharsets.UTF_8);
        JSONObject payload = body.isEmpty() || body.equals("null") ? new JSONObject() : new JSONObject(body);

        String uri = desc.optString("uri");
        JSONObject replyDesc = new JSONObject().put("reqNo", desc.optString("reqNo")).put("uri", uri);
        String data = "";
        if (uri.endsWith("/admin/getSimpleInfo")) {
            data = new JSONObject().put("boxSn", boxSn).put("boxCode", boxCode).put("boxName", boxName)
                    .put("ipv4", "").put("hasAdmin", 0).put("hasNetwork", ssid == null ? 0 : 1).toString();
            replyDesc.put("code", 0);
        } else if (uri.endsWith("/admin/setupWlan") && !payload.optString("ssid").isEmpty()) {
            ssid = payload.optString("ssid");
            password = payload.optString("password");
            replyDesc.put("code", 0);
            standin.box.CloudLink.online(boxCode, boxSn, boxName, "127.0.0.1", 0);
        } else {
            replyDesc.put("code", 1);
        }
        byte[] descBytes = replyDesc.toString().getBytes(StandardCharsets.UTF_8);
        byte[] dataBytes = data.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(HEADER + descBytes.length + dataBytes.length)
                .put((byte) 'Z').put((byte) 'C').put((byte) 0).put((byte) 0)
                .putInt(descBytes.length).putInt(dataBytes.length).put(descBytes).put(dataBytes).array();
    }
}
