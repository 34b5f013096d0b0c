/* Stand-in for the box's own link to the vendor's cloud (what the box reports there), not the real box. */
package standin.box;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The box's calls to the cloud: it comes online, registers the share, collect and invite codes it makes and tells of
 * a user who unbound it. The cloud's address is the setting {@code box.cloud} (e.g. http://127.0.0.1:8090, the cloud
 * stand-in); without it the box is on its own LAN and reports nothing. Each call is a form POST to a /v1/box/ path of
 * the cloud, with the user's token (x-jc-token) where a user asked for it; replies are the cloud's {code, message, data}.
 */
public final class CloudLink {
    public static final String SETTING = "box.cloud";
    public static final int OK = 2000;

    private CloudLink() {
    }

    /** Whether the box knows a cloud. */
    public static boolean isSet() {
        String base = System.getProperty(SETTING);
        return base != null && !base.isEmpty();
    }

    /** The box joined a network: the cloud marks it online and tells the phones waiting for it. */
    public static JSONObject online(String boxCode, String boxSn, String boxName, String ip, int port) {
        return post("/v1/box/online", null, Map.of("boxCode", boxCode, "boxSn", boxSn, "boxName", boxName,
                "ip", ip, "httpd", port > 0 ? "http:" + port : ""));
    }

    /** The cloud's reply, or {code: -1} when it cannot be reached; null when the box knows no cloud. */
    public static JSONObject post(String path, String token, Map<String, String> form) {
        if (!isSet()) {
            return null;
        }
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : form.entrySet()) {
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8))
                        .append('=').append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), StandardCharsets.UTF_8));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty(SETTING) + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.setRequestProperty("x-jc-client", "jcnas");
            if (token != null) {
                c.setRequestProperty("x-jc-token", token);
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException | JSONException | RuntimeException e) {
            try {
                return new JSONObject().put("code", -1).put("message", "cloud not reached: " + e);
            } catch (JSONException never) {
                throw new IllegalStateException(never);
            }
        }
    }
}
