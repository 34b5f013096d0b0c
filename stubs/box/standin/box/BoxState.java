/* Stand-in for the box device (its disk, users, codes, safebox and IoT devices), not the real box. */
package standin.box;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * What the box keeps: a folder (box paths such as "/file/a.jpg" live under {@code root}), a recycle
 * bin (root/.trash), a safebox (root/.safebox), favourites, users, sessions, visit/share/collect/
 * invite codes, backup folder names, uploads in progress and IoT devices. Each op reads and changes
 * this state; replies are {code, message, data}, code 0 on success.
 */
public class BoxState {
    final String boxCode;
    final String boxSn;
    volatile int apiVersion;
    String boxName = "家庭盒子";
    String ssid = "BoxLAN";
    String ipv4 = "127.0.0.1";
    int hport;
    // media (jcm) and tv (jctv) services as "versionName,buildCode"; the nas version follows apiVersion
    String jcm = "1.0.0,100";
    String jctv = "1.0.0,100";
    // a newer jcnas version the box's own update check finds (null: up to date); updating once the app asked to install it
    String offeredJcnas;
    volatile boolean updating;

    private final File root;
    private final File trashDir;
    private final File safeDir;
    private final Set<String> favourites = new LinkedHashSet<>();
    private final Map<String, JSONObject> trash = new LinkedHashMap<>();       // id -> {id, name, path, uri, dir, size, times}
    private final Map<Long, JSONObject> users = new LinkedHashMap<>();          // userId -> user
    private final Map<String, JSONObject> sessions = new LinkedHashMap<>();     // session -> {kind, userId, userGroup, code, token}
    private final Map<String, JSONObject> visitCodes = new LinkedHashMap<>();
    private final Map<String, JSONObject> shareCodes = new LinkedHashMap<>();
    private final Map<String, JSONObject> collectCodes = new LinkedHashMap<>();
    private final Map<String, JSONObject> inviteCodes = new LinkedHashMap<>();
    private final Map<String, JSONObject> devices = new LinkedHashMap<>();      // deviceId -> device
    private final Map<String, JSONObject> nearby = new LinkedHashMap<>();       // deviceId -> unbound device the box sees
    private final Map<String, Upload> uploads = new LinkedHashMap<>();          // uuid or magic -> upload
    private final JSONObject backupConfig = new JSONObject();
    private final AtomicInteger magicCounter = new AtomicInteger(100);
    private final AtomicLong idCounter = new AtomicLong(1000);
    /** A disk plugged into the box's USB port (a folder of this machine), seen by the app at {@link #USB_PATH}; or null. */
    private volatile File usbDisk;
    static final String USB_PATH = "/share/.usb/usb1";

    /** A file being sent to the box: its target path and the bytes received so far (a .part file). */
    public static class Upload {
        final String key;
        final String path;
        final long size;
        final String md5;
        final File part;
        final String collectCode;

        Upload(String key, String path, long size, String md5, File part, String collectCode) {
            this.key = key;
            this.path = path;
            this.size = size;
            this.md5 = md5;
            this.part = part;
            this.collectCode = collectCode;
        }
    }

    public BoxState(File root, String boxCode, String boxSn, int apiVersion) {
        this.root = root;
        this.boxCode = boxCode;
        this.boxSn = boxSn;
        this.apiVersion = apiVersion;
        this.trashDir = new File(root, ".trash");
        this.safeDir = new File(root, ".safebox");
        new File(root, "file").mkdirs();
        trashDir.mkdirs();
        safeDir.mkdirs();
        try {
            backupConfig.put("photoBackup", "相册").put("videoBackup", "视频")
                    .put("audioBackup", "音频").put("documentBackup", "文档");
        } catch (JSONException ignored) {
        }
    }

    public File getRoot() {
        return root;
    }

    /** Plugs a disk (this folder) into the box's USB port: storage/getStorageList lists it and fs ops reach its files. */
    public void plugUsbDisk(File folder) {
        usbDisk = folder;
    }

    public void setApiVersion(int apiVersion) {
        this.apiVersion = apiVersion;
    }

    /** The box's update server has this newer jcnas version for it. */
    public synchronized void offerUpdate(String versionName) {
        offeredJcnas = versionName;
    }

    /** Whether the app asked the box to install the offered version. */
    public boolean isUpdating() {
        return updating;
    }

    /** Drops every session, as a restarted box would; the next request gets 2000. */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    public synchronized boolean isFavourite(String path) {
        return favourites.contains(path);
    }

    // ---- replies ----

    static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("code", 0).put("message", "success").put("data", data == null ? new JSONObject() : data);
    }

    JSONObject discoveryReply() {
        try {
            return new JSONObject()
                    .put("name", boxCode + "|" + boxSn)
                    .put("env", "2")
                    .put("port", String.valueOf(hport))
                    .put("accept", "http")
                    .put("http", new JSONObject().put("port", hport).put("type", "http").put("version", 1).toString())
                    .put("hasAdmin", hasAdmin() ? "1" : "0")
                    .put("boxName", boxName)
                    .put("boxInfo", new JSONObject().put("boxName", boxName).put("boxSn", boxSn).put("remark", boxName).put("boxCode", boxCode).toString())
                    .put("platform", new JSONObject().put("os", "linux").toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized boolean hasAdmin() {
        for (JSONObject u : users.values()) {
            if (u.optInt("userGroup") == 1) {
                return true;
            }
        }
        return false;
    }

    // ---- dispatch ----

    synchronized JSONObject handle(String version, String module, String op, JSONObject p, String session, String token) {
        try {
            if ("session".equals(module)) {
                return handleSession(op, p, token);
            }
            JSONObject s = session == null ? null : sessions.get(session);
            if (s == null) {
                return error(2000, "session invalid");
            }
            switch (module) {
                case "fs":
                    return fs(version, op, p);
                case "transfer":
                    return transfer(op, p, null);
                case "trash":
                    return trashOp(op, p);
                case "fileviewtype":
                    return fileViewType(op, p);
                case "storage":
                    return storage();
                case "admin":
                case "update":
                case "jccloud":
                    return admin(module, op);
                case "user":
                    return user(op, p, s);
                case "visitcode":
                    return visitCode(op, p);
                case "shareCode":
                    return shareCreate(p, s);
                case "collectCode":
                    return collectCode(op, p, s);
                case "inviteCode": {
                    JSONObject r = codeCreate(inviteCodes, "inviteCode", p);
                    String code = r.getJSONObject("data").getString("inviteCode");
                    return reported(r, inviteCodes, code, s, "/v1/box/inviteCode/create", Map.of("boxCode", boxCode, "inviteCode", code));
                }
                case "safebox":
                    return safebox(op, p);
                case "iot":
                    return iot(op, p);
                default:
                    return error(1001, "unknown module " + module);
            }
        } catch (JSONException | IOException | RuntimeException e) {
            return error(1000, String.valueOf(e));
        }
    }

    // ---- session ----

    private JSONObject handleSession(String op, JSONObject p, String token) throws JSONException {
        switch (op) {
            case "hello":
                return ok(new JSONObject().put("boxCode", boxCode).put("jcnasApiVersion", apiVersion).put("channel", "standin"));
            case "login": {
                String t = p.optString("token", token);
                if (p.has("boxCode") && !boxCode.equals(p.optString("boxCode"))) {
                    return error(2002, "box code mismatch");
                }
                JSONObject claims = jwtClaims(t);
                if (claims == null) {
                    return error(2001, "user does not exist");
                }
                JSONObject u = findOrBindUser(claims.optLong("userId"), claims.optString("phone"), p.optInt("userGroup"));
                if (u == null) {
                    return error(2001, "user does not exist");
                }
                return openSession("user", u.getLong("userId"), u.getInt("userGroup"), null, t, u.optBoolean("isNew"));
            }
            case "visit": {
                String code = p.optString("visitCode");
                if (!visitCodes.containsKey(code)) {
                    return error(2001, "visit code not found");
                }
                JSONObject vc = visitCodes.get(code);
                int count = vc.optInt("count");
                vc.put("count", count - 1);
                if (count - 1 <= 0) {
                    visitCodes.remove(code);
                }
                return openSession("visit", 0, 2, code, null, false);
            }
            case "shareCodeVisit": {
                String code = p.optString("shareCode");
                if (!shareCodes.containsKey(code)) {
                    return error(2020, "share code not found");
                }
                return openSession("share", 0, 3, code, null, false);
            }
            case "collectCodeVisit": {
                String code = p.optString("collectCode");
                JSONObject cc = collectCodes.get(code);
                if (cc == null || !passwordMatches(cc.optString("pd"), p.optString("auth"))) {
                    return error(2021, "collect code not found or wrong password");
                }
                return openSession("collect", 0, 3, code, null, false);
            }
            default:
                return error(1001, "unknown op session/" + op);
        }
    }

    private JSONObject findOrBindUser(long userId, String phone, int userGroup) throws JSONException {
        JSONObject u = users.get(userId);
        if (u != null) {
            u.put("isNew", false);
            return u;
        }
        for (JSONObject member : new ArrayList<>(users.values())) {
            if (member.optLong("userId") < 0 && phone.equals(member.optString("mobile"))) {
                users.remove(member.getLong("userId"));
                member.put("userId", userId).put("isNew", true).put("status", 1).put("activedAt", System.currentTimeMillis());
                users.put(userId, member);
                return member;
            }
        }
        if (users.isEmpty()) {
            u = new JSONObject().put("userId", userId).put("mobile", phone).put("nickName", phone)
                    .put("userGroup", 1).put("createdAt", System.currentTimeMillis()).put("isNew", true)
                    .put("status", 1).put("activedAt", System.currentTimeMillis());
            users.put(userId, u);
            return u;
        }
        return null;
    }

    private JSONObject openSession(String kind, long userId, int userGroup, String code, String token, boolean isNewUser) throws JSONException {
        String id = UUID.randomUUID().toString();
        sessions.put(id, new JSONObject().put("kind", kind).put("userId", userId).put("userGroup", userGroup)
                .put("code", code == null ? "" : code).put("token", token == null ? "" : token));
        return ok(new JSONObject()
                .put("session", id).put("boxSn", boxSn).put("userGroup", userGroup).put("isNewUser", isNewUser ? 1 : 0)
                .put("ipv4", ipv4).put("ssid", ssid).put("jctv", jctv).put("jcnas", jcnasVersion()).put("jcm", jcm)
                .put("apiVersionJcnas", apiVersion).put("apiVersionJcrc", 0).put("httpd", "http")
                .put("hport", hport).put("platform", new JSONObject().put("os", "linux").put("osVersion", "1").toString()));
    }

    /** The JWT payload (middle part, base64url JSON), or null. The signature is not checked. */
    static JSONObject jwtClaims(String jwt) {
        if (jwt == null) {
            return null;
        }
        String[] parts = jwt.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            return new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1].replace('+', '-').replace('/', '_')), StandardCharsets.UTF_8));
        } catch (RuntimeException | JSONException e) {
            return null;
        }
    }

    /** auth is "Basic base64(jwt|boxCode:password)"; a code without password takes any auth. */
    private static boolean passwordMatches(String pd, String auth) {
        if (pd == null || pd.isEmpty()) {
            return true;
        }
        if (auth == null || !auth.startsWith("Basic ")) {
            return false;
        }
        try {
            String plain = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            String want = pd;
            try { // the app creates the code with pd in the same form, base64(jwt|boxCode:password)
                String d = new String(Base64.getDecoder().decode(pd), StandardCharsets.UTF_8);
                want = d.contains(":") ? d.substring(d.lastIndexOf(':') + 1) : pd;
            } catch (IllegalArgumentException notEncoded) {
                // a plain password
            }
            return want.equals(plain.substring(plain.lastIndexOf(':') + 1));
        } catch (RuntimeException e) {
            return false;
        }
    }

    synchronized boolean mayTransfer(String session, String token, String code) {
        if (session != null && sessions.containsKey(session)) {
            return true;
        }
        for (JSONObject s : sessions.values()) {
            if (token != null && !token.isEmpty() && token.equals(s.optString("token"))) {
                return true;
            }
            if (code != null && !code.isEmpty() && code.equals(s.optString("code"))) {
                return true;
            }
        }
        return false;
    }

    // ---- paths ----

    /** The file for a box path, or null when the path would leave the box folder. */
    File resolve(String boxPath) {
        if (boxPath == null) {
            return null;
        }
        // the app sends files into the safebox as "/safebox/<name>" (its sync uploads there)
        if (boxPath.equals("/safebox") || boxPath.startsWith("/safebox/")) {
            boxPath = "/.safebox" + boxPath.substring("/safebox".length());
        }
        File disk = usbDisk;
        File base = root;
        if (disk != null && (boxPath.equals(USB_PATH) || boxPath.startsWith(USB_PATH + "/"))) {
            base = disk;
            boxPath = boxPath.substring(USB_PATH.length());
        }
        try {
            File f = new File(base, boxPath).getCanonicalFile();
            return f.getPath().startsWith(base.getCanonicalPath()) ? f : null;
        } catch (IOException e) {
            return null;
        }
    }

    private String boxPath(File f) throws IOException {
        File disk = usbDisk;
        if (disk != null && f.getCanonicalPath().startsWith(disk.getCanonicalPath())) {
            return USB_PATH + f.getCanonicalPath().substring(disk.getCanonicalPath().length()).replace(File.separatorChar, '/');
        }
        String p = f.getCanonicalPath().substring(root.getCanonicalPath().length()).replace(File.separatorChar, '/');
        return p.isEmpty() ? "/" : p;
    }

    private static String parent(String path) {
        int i = path.lastIndexOf('/');
        return i <= 0 ? "/" : path.substring(0, i);
    }

    /** The file code the app computes for a file (its "md5" field): see {@link #fileCode(File, String)}. */
    static String md5(File f) {
        return fileCode(f, f.getName());
    }

    /**
     * Lower-case SHA-256 of the whole file; a video or archive (by the name) of 128 MiB or more instead gets
     * "_JC_V01_" + upper-case MD5 of 15 runs of 8 MiB, one sixteenth of the size apart, and of the last 8 MiB, + "_" + size.
     */
    static String fileCode(File f, String name) {
        boolean archive = name.toLowerCase(Locale.ROOT).matches(".*\\.(zip|zipx|rar|tar|gz|arj|bz2|z|xz|uue|lzh|lz|7z)");
        if (f.length() < (128L << 20) || !(typeOf(name).equals("video") || archive)) {
            return digest(f, "SHA-256");
        }
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] run = new byte[8 << 20];
            for (int i = 0; i <= 15; i++) {
                in.seek(i < 15 ? i * (f.length() / 16) : f.length() - run.length);
                in.readFully(run);
                md.update(run);
            }
            return "_JC_V01_" + hex(md.digest()).toUpperCase(Locale.ROOT) + "_" + f.length();
        } catch (Exception e) {
            return "";
        }
    }

    static String digest(File f, String algorithm) {
        try (InputStream in = new FileInputStream(f)) {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            return hex(md.digest());
        } catch (Exception e) {
            return "";
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    static String typeOf(String name) {
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
        switch (ext) {
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp": case "heic":
                return "image";
            case "mp4": case "mkv": case "avi": case "mov": case "3gp":
                return "video";
            case "mp3": case "aac": case "flac": case "wav": case "m4a":
                return "audio";
            case "doc": case "docx": case "xls": case "xlsx": case "ppt": case "pptx": case "pdf": case "txt":
                return "doc";
            default:
                return "other";
        }
    }

    private JSONObject entry(File f) throws JSONException, IOException {
        String path = boxPath(f);
        return new JSONObject().put("name", f.getName()).put("path", path).put("size", f.isFile() ? f.length() : 0)
                .put("modifytime", f.lastModified()).put("dir", f.isDirectory() ? 1 : 0)
                .put("type", f.isDirectory() ? "dir" : typeOf(f.getName())).put("isfav", favourites.contains(path) ? 1 : 0)
                .put("md5", f.isFile() ? md5(f) : "");
    }

    /** Every file below a folder, skipping the trash and the safebox. */
    private List<File> walk(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File c : children) {
                if (c.equals(trashDir) || c.equals(safeDir)) {
                    continue;
                }
                if (c.isDirectory()) {
                    walk(c, out);
                } else {
                    out.add(c);
                }
            }
        }
        return out;
    }

    /**
     * order as the app's FileComparators codes it: 11 oldest first, 12 newest first, 21/22 name A-Z/Z-A (ignoring
     * case), 31 largest first, 32 smallest first, 41/42 extension A-Z/Z-A; others by name. Folders come first.
     */
    private static void sort(List<File> files, int order) {
        Comparator<File> c;
        switch (order) {
            case 11:
            case 12:
                c = Comparator.comparingLong(File::lastModified);
                break;
            case 21:
            case 22:
                c = Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER);
                break;
            case 31:
            case 32:
                c = Comparator.comparingLong(File::length);
                break;
            case 41:
            case 42:
                c = Comparator.comparing((File f) -> f.getName().contains(".") ? f.getName().substring(f.getName().lastIndexOf('.') + 1) : "");
                break;
            default:
                c = Comparator.comparing(File::getName);
        }
        if (order == 12 || order == 22 || order == 31 || order == 42) {
            c = c.reversed();
        }
        files.sort(Comparator.comparing((File f) -> !f.isDirectory()).thenComparing(c));
    }

    private JSONObject page(List<File> files, JSONObject p, int order) throws JSONException, IOException {
        sort(files, order);
        int start = Math.max(0, p.optInt("startindex", 0));
        int size = p.optInt("pagesize", -1);
        int end = size < 0 ? files.size() : Math.min(files.size(), start + size);
        JSONArray list = new JSONArray();
        long latest = 0;
        for (int i = start; i < end; i++) {
            list.put(entry(files.get(i)));
        }
        for (File f : files) {
            latest = Math.max(latest, f.lastModified());
        }
        return new JSONObject().put("total", files.size()).put("list", list).put("latest", latest)
                .put("modified", latest > p.optLong("lastcache", 0) ? 1 : 0);
    }

    private static List<String> listParam(JSONObject p, String key) throws JSONException {
        Object v = p.opt(key);
        JSONArray a = v instanceof JSONArray ? (JSONArray) v : new JSONArray(v == null ? "[]" : v.toString());
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            out.add(a.getString(i));
        }
        return out;
    }

    // ---- fs ----

    private JSONObject fs(String version, String op, JSONObject p) throws JSONException, IOException {
        switch (op) {
            case "ls": {
                File dir = resolve(p.optString("path", "/"));
                if (dir == null || !dir.isDirectory()) {
                    return error(1002, "no such folder");
                }
                List<File> files = new ArrayList<>();
                File[] children = dir.listFiles();
                for (File c : children == null ? new File[0] : children) {
                    if (!c.equals(trashDir) && !c.equals(safeDir) && !c.getName().endsWith(".part")) {
                        files.add(c);
                    }
                }
                String filter = p.optString("filter", "");
                files.removeIf(f -> !filter.isEmpty() && !f.getName().contains(filter));
                return ok(page(files, p, p.optInt("order")));
            }
            case "lsType": {
                String type = p.optString("type");
                List<File> files = walk(root, new ArrayList<>());
                files.removeIf(f -> !typeOf(f.getName()).equals(type));
                return ok(page(files, p, p.optInt("order")));
            }
            case "searchFileName": {
                String keyword = p.optString("keyword").toLowerCase(Locale.ROOT);
                List<File> files = walk(root, new ArrayList<>());
                files.removeIf(f -> !f.getName().toLowerCase(Locale.ROOT).contains(keyword));
                return ok(page(files, p, p.optInt("order")));
            }
            case "getfav": {
                List<File> files = new ArrayList<>();
                for (String path : favourites) {
                    File f = resolve(path);
                    if (f != null && f.exists()) {
                        files.add(f);
                    }
                }
                return ok(page(files, p, 0));
            }
            case "space_info": {
                return ok(new JSONObject().put("total", root.getTotalSpace()).put("free", root.getUsableSpace())
                        .put("used", usedBytes()));
            }
            case "getMediaDuration":
                return ok(new JSONObject().put("path", p.optString("path")).put("duration", 0));
            case "md": {
                File d = resolve(p.optString("path"));
                if (d == null || d.exists()) {
                    return error(1004, "already exists");
                }
                d.mkdirs();
                return ok(entry(d));
            }
            case "open": {
                File f = resolve(p.optString("path"));
                return f == null || !f.exists() ? error(1002, "no such file") : ok(entry(f));
            }
            case "fav":
            case "unfav":
                return favourite(op.equals("fav"), List.of(p.optString("path")));
            case "favls":
            case "favlsAsync":
            case "unfavls":
            case "unfavlsAsync":
                return favourite(op.startsWith("fav"), listParam(p, "list"));
            case "mv":
                return move(p.optString("srcpath"), p.optString("dstpath"), "rename".equals(p.optString("alter")), false);
            case "ln_s":
                return link(p.optString("srcpath"), p.optString("dstpath"));
            case "mvls":
            case "mvlsAsync":
            case "cplsAsync": {
                JSONArray done = new JSONArray();
                for (String src : listParam(p, "list")) {
                    JSONObject r = move(src, p.optString("dstpath"), false, op.startsWith("cp"));
                    if (r.optInt("code") != 0) {
                        return r;
                    }
                    done.put(r.getJSONObject("data").getString("path"));
                }
                return ok(new JSONObject().put("list", done));
            }
            case "ln_sls":
            case "ln_slsAsync": {
                for (String src : listParam(p, "list")) {
                    JSONObject r = link(src, p.optString("dstpath"));
                    if (r.optInt("code") != 0) {
                        return r;
                    }
                }
                return ok(null);
            }
            case "rmls":
            case "rmlsAsync":
                return toTrash(listParam(p, "list"));
            case "unrm":
                return restore(List.of(p.optString("id")));
            case "unrmls":
            case "unrmlsAsync":
                return restore(listParam(p, "list"));
            case "cleartrash":
                for (String id : new ArrayList<>(trash.keySet())) {
                    deleteTree(new File(trashDir, id));
                    trash.remove(id);
                }
                return ok(null);
            case "upload":
            case "resumeUpload":
                return transfer(op, p, null);
            case "lsUpload": {
                JSONArray list = new JSONArray();
                for (Upload u : uploads.values()) {
                    list.put(new JSONObject().put("uuid", u.key).put("path", u.path).put("size", u.size).put("current", u.part.length()));
                }
                return ok(new JSONObject().put("list", list));
            }
            case "clearUploads":
                for (Upload u : uploads.values()) {
                    u.part.delete();
                }
                uploads.clear();
                return ok(null);
            case "rmUpload":
            case "rmUploadList": {
                List<String> keys = op.equals("rmUpload") ? List.of(p.optString("uuid")) : listParam(p, "list");
                for (String k : keys) {
                    Upload u = uploads.remove(k);
                    if (u != null) {
                        u.part.delete();
                    }
                }
                return ok(null);
            }
            default:
                return error(1001, "unknown op fs/" + op);
        }
    }

    private long usedBytes() {
        long used = 0;
        for (File f : walk(root, new ArrayList<>())) {
            used += f.length();
        }
        return used;
    }

    private JSONObject favourite(boolean add, List<String> paths) throws JSONException {
        for (String path : paths) {
            File f = resolve(path);
            if (f == null || !f.exists()) {
                return error(1002, "no such file " + path);
            }
            if (add) {
                favourites.add(path);
            } else {
                favourites.remove(path);
            }
        }
        return ok(new JSONObject().put("count", paths.size()));
    }

    /** rename: dst is the new full path; otherwise dst is the folder to move or copy into. */
    private JSONObject move(String src, String dst, boolean rename, boolean copy) throws JSONException, IOException {
        File from = resolve(src);
        File to = rename ? resolve(dst) : resolve(dst + "/" + (from == null ? "" : from.getName()));
        if (from == null || !from.exists()) {
            return error(1002, "no such file " + src);
        }
        if (to == null || to.exists()) {
            return error(1004, "already exists " + dst);
        }
        to.getParentFile().mkdirs();
        if (copy) {
            copyTree(from, to);
        } else {
            Files.move(from.toPath(), to.toPath());
            if (favourites.remove(src)) {
                favourites.add(boxPath(to));
            }
        }
        return ok(new JSONObject().put("path", boxPath(to)));
    }

    private JSONObject link(String src, String dstDir) throws JSONException, IOException {
        File from = resolve(src);
        File to = from == null ? null : resolve(dstDir + "/" + from.getName());
        if (from == null || !from.exists() || to == null || to.exists()) {
            return error(1002, "cannot link " + src);
        }
        Files.createSymbolicLink(to.toPath(), from.toPath());
        return ok(new JSONObject().put("path", boxPath(to)));
    }

    private static void copyTree(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            File[] children = from.listFiles();
            for (File c : children == null ? new File[0] : children) {
                copyTree(c, new File(to, c.getName()));
            }
        } else {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
        }
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        for (File c : children == null ? new File[0] : children) {
            deleteTree(c);
        }
        f.delete();
    }

    // ---- trash ----

    private JSONObject toTrash(List<String> paths) throws JSONException, IOException {
        JSONArray ids = new JSONArray();
        for (String path : paths) {
            File f = resolve(path);
            if (f == null || !f.exists() || path.equals("/")) {
                return error(1002, "no such file " + path);
            }
            String id = String.valueOf(idCounter.incrementAndGet());
            File slot = new File(trashDir, id);
            slot.mkdirs();
            Files.move(f.toPath(), new File(slot, f.getName()).toPath());
            favourites.remove(path);
            trash.put(id, new JSONObject().put("id", id).put("name", f.getName()).put("path", path)
                    .put("uri", "trash://" + id).put("dir", new File(slot, f.getName()).isDirectory() ? 1 : 0)
                    .put("size", new File(slot, f.getName()).length()).put("deletetime", System.currentTimeMillis())
                    // the recycle page shows modifytime (else addTime, the time it was deleted)
                    .put("modifytime", new File(slot, f.getName()).lastModified()).put("addTime", System.currentTimeMillis()));
            ids.put(id);
        }
        return ok(new JSONObject().put("ids", ids));
    }

    private JSONObject restore(List<String> idsOrUris) throws JSONException, IOException {
        for (String key : idsOrUris) {
            String id = key.startsWith("trash://") ? key.substring(8) : key;
            JSONObject t = trash.get(id);
            if (t == null) {
                return error(1002, "not in recycle bin " + key);
            }
            File back = resolve(t.getString("path"));
            if (back == null || back.exists()) {
                return error(1004, "already exists " + t.getString("path"));
            }
            back.getParentFile().mkdirs();
            Files.move(new File(new File(trashDir, id), t.getString("name")).toPath(), back.toPath());
            deleteTree(new File(trashDir, id));
            trash.remove(id);
        }
        return ok(null);
    }

    File trashFile(String uri) {
        String id = uri.startsWith("trash://") ? uri.substring(8) : uri;
        JSONObject t;
        synchronized (this) {
            t = trash.get(id);
        }
        return t == null ? null : new File(new File(trashDir, id), t.optString("name"));
    }

    private JSONObject trashOp(String op, JSONObject p) throws JSONException, IOException {
        switch (op) {
            case "ls": {
                JSONArray list = new JSONArray();
                for (JSONObject t : trash.values()) {
                    list.put(new JSONObject(t.toString()));
                }
                return ok(new JSONObject().put("total", list.length()).put("list", list));
            }
            case "rmlsAsync":
                for (String uri : listParam(p, "uriList")) {
                    String id = uri.startsWith("trash://") ? uri.substring(8) : uri;
                    if (trash.remove(id) == null) {
                        return error(1002, "not in recycle bin " + uri);
                    }
                    deleteTree(new File(trashDir, id));
                }
                return ok(null);
            case "unrmlsAsync":
                return restore(listParam(p, "uriList"));
            default:
                return error(1001, "unknown op trash/" + op);
        }
    }

    // ---- fileviewtype: files of a type grouped by folder ("bucket") ----

    private JSONObject fileViewType(String op, JSONObject p) throws JSONException, IOException {
        String type = p.optString("type");
        List<File> files = walk(root, new ArrayList<>());
        files.removeIf(f -> !typeOf(f.getName()).equals(type));
        switch (op) {
            case "getBuckets": {
                Map<String, List<File>> buckets = new LinkedHashMap<>();
                for (File f : files) {
                    buckets.computeIfAbsent(boxPath(f.getParentFile()), k -> new ArrayList<>()).add(f);
                }
                JSONArray list = new JSONArray();
                for (Map.Entry<String, List<File>> b : buckets.entrySet()) {
                    File newest = b.getValue().stream().max(Comparator.comparingLong(File::lastModified)).get();
                    list.put(new JSONObject().put("name", b.getKey().substring(b.getKey().lastIndexOf('/') + 1))
                            .put("path", b.getKey()).put("count", b.getValue().size())
                            .put("modifytime", newest.lastModified()).put("sample", boxPath(newest)));
                }
                return ok(new JSONObject().put("list", list));
            }
            case "getList":
            case "getListByPath": {
                String bucket = op.equals("getList") ? p.optString("buckets") : p.optString("path");
                List<File> in = new ArrayList<>();
                for (File f : files) {
                    if (bucket.isEmpty() || boxPath(f.getParentFile()).equals(bucket) || inNamedBuckets(bucket, boxPath(f))) {
                        in.add(f);
                    }
                }
                JSONObject page = page(in, p, "1".equals(p.optString("order")) ? 12 : 11);
                JSONArray list = page.getJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject e = list.getJSONObject(i);
                    // getList items carry the folder in path and the file name in name
                    e.put("path", parent(e.getString("path"))).put("isSharedFile", 0).put("extTime", e.getLong("modifytime"));
                }
                return ok(page);
            }
            default:
                return error(1001, "unknown op fileviewtype/" + op);
        }
    }

    /** Named buckets the app asks for: USER_* are the user's /file tree, SHARE the shared space. */
    private static boolean inNamedBuckets(String buckets, String path) {
        for (String b : buckets.split(",")) {
            if ((b.startsWith("USER_") && path.startsWith("/file/")) || (b.equals("SHARE") && path.startsWith("/share/"))) {
                return true;
            }
        }
        return false;
    }

    // ---- storage, admin ----

    private JSONObject storage() throws JSONException {
        JSONObject inner = new JSONObject().put("displayName", "内置存储").put("logicName", "inner")
                .put("freeSpace", root.getUsableSpace()).put("totalSpace", root.getTotalSpace())
                .put("uuid", boxSn + "-inner")
                .put("roots", new JSONArray().put(new JSONObject().put("app", "file").put("path", "/file").put("uri", "file:///file")));
        JSONArray portables = new JSONArray();
        File disk = usbDisk;
        if (disk != null) {
            portables.put(new JSONObject().put("displayName", "U盘").put("logicName", "usb1")
                    .put("freeSpace", disk.getUsableSpace()).put("totalSpace", disk.getTotalSpace()).put("uuid", boxSn + "-usb1")
                    .put("roots", new JSONArray().put(new JSONObject().put("app", "share").put("path", USB_PATH).put("uri", "file://" + USB_PATH))));
        }
        return ok(new JSONObject().put("inner", inner).put("portables", portables));
    }

    /** "versionName,buildCode" (the app splits at the comma), e.g. 3400 gives "3.4.0,3400". */
    private String jcnasVersion() {
        return (apiVersion / 1000) + "." + (apiVersion / 100 % 10) + "." + (apiVersion % 100) + "," + apiVersion;
    }

    /** A locally administered MAC address made from the serial number. */
    private String mac() {
        byte[] h;
        try {
            h = MessageDigest.getInstance("MD5").digest(boxSn.getBytes(StandardCharsets.UTF_8));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        h[0] = (byte) ((h[0] | 0x02) & 0xfe);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            sb.append(i == 0 ? "" : ":").append(String.format(Locale.ROOT, "%02x", h[i] & 0xff));
        }
        return sb.toString();
    }

    /** The disk of the box folder: Base64 of a JSON array [{label, size, volumeList[{totalSize, avaibleSize}]}]. */
    private String diskInfo() throws JSONException {
        JSONArray disks = new JSONArray().put(new JSONObject().put("label", "内置存储").put("size", root.getTotalSpace())
                .put("volumeList", new JSONArray().put(new JSONObject().put("totalSize", root.getTotalSpace())
                        .put("avaibleSize", root.getUsableSpace()))));
        return Base64.getEncoder().encodeToString(disks.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject admin(String module, String op) throws JSONException {
        if ("getBoxInfo".equals(op)) {
            return ok(new JSONObject().put("boxCode", boxCode).put("boxSn", boxSn).put("boxName", boxName)
                    .put("osVer", System.getProperty("os.name") + " " + System.getProperty("os.version")).put("mac", mac())
                    .put("diskInfo", diskInfo()).put("jcm", jcm).put("jcnas", jcnasVersion()).put("jctv", jctv)
                    .put("ipv4", ipv4).put("hport", hport).put("ssid", ssid).put("apiVersionJcnas", apiVersion)
                    .put("hasAdmin", hasAdmin() ? 1 : 0).put("userCount", users.size())
                    .put("totalSpace", root.getTotalSpace()).put("freeSpace", root.getUsableSpace()).put("usedSpace", usedBytes()));
        }
        if ("update".equals(module) && "checkUpdate".equals(op)) {
            // v2: the box checks and, when a newer version is there, starts installing it (state 1); 0 = up to date
            updating |= offeredJcnas != null;
            return ok(new JSONObject().put("state", offeredJcnas != null ? 1 : 0).put("version", offeredJcnas != null ? offeredJcnas : jcnasVersion()));
        }
        if ("checkUpdate".equals(op)) {
            return ok(new JSONObject().put("hasUpdate", 0).put("version", apiVersion));
        }
        if ("getInfo".equals(op)) {
            return ok(new JSONObject().put("status", 0).put("boxCode", boxCode));
        }
        return error(1001, "unknown op " + module + "/" + op);
    }

    // ---- users ----

    private JSONObject user(String op, JSONObject p, JSONObject s) throws JSONException {
        switch (op) {
            case "getuserlist": {
                JSONArray list = new JSONArray();
                for (JSONObject u : users.values()) {
                    JSONObject item = new JSONObject(u.toString()).put("isMe", u.optLong("userId") == s.optLong("userId") ? 1 : 0);
                    item.remove("isNew");
                    list.put(item);
                }
                return ok(new JSONObject().put("total", list.length()).put("users", list));
            }
            case "create": {
                if (s.optInt("userGroup") != 1) {
                    return error(2010, "only the admin adds members");
                }
                String phone = p.optString("phone");
                for (JSONObject u : users.values()) {
                    if (phone.equals(u.optString("mobile"))) {
                        return error(2011, "already a member");
                    }
                }
                // negative id and status 0 until the member logs in for the first time
                long pendingId = -idCounter.incrementAndGet();
                JSONObject u = new JSONObject().put("userId", pendingId).put("mobile", phone).put("nickName", phone)
                        .put("userGroup", 2).put("createdAt", System.currentTimeMillis()).put("status", 0);
                users.put(pendingId, u);
                return ok(new JSONObject(u.toString()));
            }
            case "delete": {
                long userId = p.optLong("userId");
                if (s.optInt("userGroup") != 1 || userId == s.optLong("userId")) {
                    return error(2010, "cannot delete this user");
                }
                if (users.remove(userId) == null) {
                    return error(2001, "user does not exist");
                }
                sessions.values().removeIf(x -> x.optLong("userId") == userId);
                return ok(null);
            }
            case "unbind": {
                JSONObject cloud = CloudLink.post("/v1/box/user/unbind", s.optString("token"), Map.of("boxCode", boxCode));
                if (cloud != null && cloud.optInt("code") != CloudLink.OK) {
                    return error(2030, "cloud: " + cloud.optString("message"));
                }
                long me = s.optLong("userId");
                users.remove(me);
                sessions.values().removeIf(x -> x.optLong("userId") == me);
                return ok(null);
            }
            case "modifyNickname": {
                JSONObject u = users.get(s.optLong("userId"));
                if (u == null) {
                    return error(2001, "user does not exist");
                }
                u.put("nickName", p.optString("nickName")).put("headImg", p.optString("headImg"));
                return ok(new JSONObject(u.toString()));
            }
            case "getBackupConfig":
                return ok(new JSONObject(backupConfig.toString()));
            default:
                return error(1001, "unknown op user/" + op);
        }
    }

    // ---- codes ----

    private String newCode() {
        return Long.toString(Math.abs(UUID.randomUUID().getMostSignificantBits()) % 2176782336L, 36).toUpperCase(Locale.ROOT);
    }

    private JSONObject visitCode(String op, JSONObject p) throws JSONException {
        switch (op) {
            case "create": {
                // a visit code is a token: base64url JSON {boxCode, boxSn, type, env, code}
                String code = newCode();
                String token = Base64.getUrlEncoder().withoutPadding().encodeToString(new JSONObject()
                        .put("boxCode", boxCode).put("boxSn", boxSn).put("type", p.optInt("type")).put("env", 2)
                        .put("code", code).toString().getBytes(StandardCharsets.UTF_8));
                JSONObject vc = new JSONObject().put("visitCode", token).put("type", p.optInt("type"))
                        .put("count", Math.max(1, p.optInt("count", 1))).put("options", p.optJSONObject("options") == null ? new JSONObject() : p.optJSONObject("options"))
                        .put("createdAt", System.currentTimeMillis());
                visitCodes.put(token, vc);
                return ok(new JSONObject(vc.toString()));
            }
            case "list": {
                JSONArray list = new JSONArray();
                for (JSONObject vc : visitCodes.values()) {
                    if (!p.has("type") || vc.optInt("type") == p.optInt("type")) {
                        // also as the share records list reads a record: token, option, create_time
                        list.put(new JSONObject(vc.toString()).put("token", vc.getString("visitCode"))
                                .put("option", vc.getJSONObject("options")).put("create_time", vc.getLong("createdAt")));
                    }
                }
                return ok(new JSONObject().put("list", list));
            }
            case "modify": {
                JSONObject vc = visitCodes.get(p.optString("visitCode"));
                if (vc == null) {
                    return error(2001, "visit code not found");
                }
                vc.put("options", p.optJSONObject("options") == null ? new JSONObject() : p.optJSONObject("options"));
                return ok(new JSONObject(vc.toString()));
            }
            case "remove":
                return visitCodes.remove(p.optString("visitCode")) == null ? error(2001, "visit code not found") : ok(null);
            default:
                return error(1001, "unknown op visitcode/" + op);
        }
    }

    private JSONObject codeCreate(Map<String, JSONObject> codes, String key, JSONObject p) throws JSONException {
        String code = newCode();
        JSONObject c = new JSONObject(p.toString()).put(key, code).put("boxCode", boxCode).put("boxSn", boxSn)
                .put("createdAt", System.currentTimeMillis()).put("expireAt", p.optLong("expireAt", -1));
        c.remove("reqNo");
        c.remove("retry");
        codes.put(code, c);
        return ok(new JSONObject(c.toString()));
    }

    /** A share code plus what the share panel shows: title, desc (file names), url (share page) and img (thumb of the first image). */
    private JSONObject shareCreate(JSONObject p, JSONObject s) throws JSONException, IOException {
        JSONObject r = codeCreate(shareCodes, "shareCode", p);
        JSONObject data = r.getJSONObject("data");
        String code = data.getString("shareCode");
        List<String> names = new ArrayList<>();
        String img = "";
        JSONArray files = new JSONArray();
        for (String f : listParam(p, "file")) {
            String path = f.startsWith("{") ? new JSONObject(f).optString("path") : f;
            names.add(new File(path).getName());
            File onDisk = resolve(path);
            if (onDisk != null && onDisk.exists()) {
                JSONObject e = entry(onDisk);
                files.put(new JSONObject().put("name", e.get("name")).put("path", path).put("length", e.get("size"))
                        .put("md5", e.get("md5")).put("isDir", e.get("dir")).put("lastModify", e.get("modifytime")));
            }
            if (img.isEmpty() && "image".equals(typeOf(path))) {
                img = "http://" + ipv4 + ":" + hport + "/jcnas/simpledownload?path="
                        + java.net.URLEncoder.encode(path, StandardCharsets.UTF_8) + "&alter=thumb&shareCode=" + code;
            }
        }
        String comment = p.optString("comment");
        data.put("title", comment.isEmpty() ? boxName + "分享了" + Math.max(names.size(), p.optInt("count")) + "个文件" : comment)
                .put("desc", String.join("、", names)).put("url", "http://share.example?code=" + code).put("img", img);
        shareCodes.get(code).put("title", data.getString("title")).put("desc", data.getString("desc"))
                .put("url", data.getString("url")).put("img", img);
        return reported(r, shareCodes, code, s, "/v1/box/shareCode/create", Map.of("boxCode", boxCode, "shareCode", code,
                "comment", comment, "expireAt", String.valueOf(p.optLong("expireAt", 0)), "files", files.toString()));
    }

    /**
     * The code is registered on the cloud for the session's user: its answer (title, url, … of the code) goes into the
     * reply, its url before the box's own. A refusal drops the code and is the reply. Without a cloud the box keeps it alone.
     */
    private JSONObject reported(JSONObject r, Map<String, JSONObject> codes, String code, JSONObject s, String path,
                                Map<String, String> form) throws JSONException {
        JSONObject cloud = CloudLink.post(path, s.optString("token"), form);
        if (cloud == null) {
            return r;
        }
        if (cloud.optInt("code") != CloudLink.OK) {
            codes.remove(code);
            return error(2030, "cloud: " + cloud.optString("message"));
        }
        JSONObject data = r.getJSONObject("data");
        JSONObject registered = cloud.optJSONObject("data") == null ? new JSONObject() : cloud.getJSONObject("data");
        for (java.util.Iterator<String> keys = registered.keys(); keys.hasNext(); ) {
            String k = keys.next();
            if (!data.has(k) || k.equals("url")) {
                data.put(k, registered.get(k));
                codes.get(code).put(k, registered.get(k));
            }
        }
        return r;
    }

    /** Tells the cloud (when the box knows one) that the box is on the network. */
    void reportOnline() {
        CloudLink.online(boxCode, boxSn, boxName, ipv4 == null ? "" : ipv4, hport);
    }

    private JSONObject collectCode(String op, JSONObject p, JSONObject s) throws JSONException, IOException {
        switch (op) {
            case "create": {
                JSONObject r = codeCreate(collectCodes, "collectCode", p);
                String code = r.getJSONObject("data").getString("collectCode");
                String dir = "/file/收集/" + code;
                resolve(dir).mkdirs();
                collectCodes.get(code).put("codeDir", dir);
                r.getJSONObject("data").put("codeDir", dir).remove("pd");
                return reported(r, collectCodes, code, s, "/v1/box/collectCode/create", Map.of("boxCode", boxCode,
                        "collectCode", code, "comment", p.optString("comment"), "pd", p.optString("pd"),
                        "expireAt", String.valueOf(p.optLong("expireAt", 0))));
            }
            case "fileList":
            case "uploaderFileList": {
                JSONObject cc = collectCodes.get(p.optString("code"));
                if (cc == null) {
                    return error(2021, "collect code not found");
                }
                File dir = resolve(cc.getString("codeDir"));
                JSONArray list = new JSONArray();
                File[] children = dir.listFiles();
                for (File f : children == null ? new File[0] : children) {
                    if (!f.getName().endsWith(".part")) {
                        list.put(new JSONObject().put("name", f.getName()).put("length", f.length()).put("md5", md5(f))
                                .put("lastModify", f.lastModified()).put("isDir", f.isDirectory() ? 1 : 0));
                    }
                }
                return ok(new JSONObject().put("codeDir", cc.getString("codeDir")).put("list", list));
            }
            case "upload": {
                JSONObject cc = collectCodes.get(p.optString("code"));
                if (cc == null || !passwordMatches(cc.optString("pd"), p.optString("auth"))) {
                    return error(2021, "collect code not found or wrong password");
                }
                JSONObject q = new JSONObject(p.toString()).put("file", cc.getString("codeDir") + "/" + p.optString("name"));
                return transfer("upload", q, p.optString("code"));
            }
            default:
                return error(1001, "unknown op collectCode/" + op);
        }
    }

    // ---- uploads ----

    Upload findUpload(String key) {
        synchronized (this) {
            return key == null ? null : uploads.get(key.trim());
        }
    }

    /** fs/upload (magic), transfer/upload (uuid) and their resumes: the reply says where to go on from. */
    private JSONObject transfer(String op, JSONObject p, String collectCode) throws JSONException {
        switch (op) {
            case "upload": {
                boolean byUuid = p.has("path");
                String path = byUuid ? p.optString("path") : p.optString("file");
                File target = resolve(path);
                if (target == null) {
                    return error(1002, "bad path " + path);
                }
                String md5 = p.optString("md5");
                boolean exists = target.isFile() && !md5.isEmpty() && md5.equals(md5(target));
                String key = byUuid ? UUID.randomUUID().toString() : String.valueOf(magicCounter.incrementAndGet());
                File part = new File(target.getParentFile(), target.getName() + "." + key + ".part");
                if (!exists) {
                    uploads.put(key, new Upload(key, path, p.optLong("size"), md5, part, collectCode));
                }
                JSONObject data = new JSONObject().put("size", p.optLong("size")).put("current", 0).put("offset", 0)
                        .put("exists", exists ? 1 : 0).put("status", exists ? 1 : 0).put("path", path);
                data.put(byUuid ? "uuid" : "magic", byUuid ? key : Integer.valueOf(key));
                return ok(data);
            }
            case "resumeUpload": {
                Upload u = uploads.get(p.optString("uuid"));
                if (u == null) {
                    return error(1003, "no such upload");
                }
                long have = u.part.length();
                JSONObject data = new JSONObject().put("uuid", u.key).put("offset", have).put("current", have)
                        .put("size", u.size).put("uploaded", have >= u.size ? 1 : 0);
                if (p.has("magic")) {
                    data.put("magic", Integer.valueOf(u.key.matches("\\d+") ? u.key : "0"));
                }
                return ok(data);
            }
            case "state": {
                Upload u = uploads.get(p.optString("uuid"));
                if (u == null) {
                    return ok(new JSONObject().put("uuid", p.optString("uuid")).put("status", 1));
                }
                return ok(new JSONObject().put("uuid", u.key).put("status", 0).put("offset", u.part.length()).put("size", u.size));
            }
            default:
                return error(1001, "unknown op transfer/" + op);
        }
    }

    /** Writes the bytes at offset; once the file is whole it takes its place at the target path. */
    synchronized JSONObject writeUpload(Upload u, long offset, byte[] data) throws IOException {
        try {
            File dir = u.part.getParentFile();
            dir.mkdirs();
            if (offset > u.part.length()) {
                return error(1005, "offset " + offset + " beyond received " + u.part.length());
            }
            try (RandomAccessFile raf = new RandomAccessFile(u.part, "rw")) {
                raf.setLength(offset);
                raf.seek(offset);
                raf.write(data);
            }
            if (u.part.length() < u.size) {
                return ok(new JSONObject().put("path", u.path).put("current", u.part.length()));
            }
            if (!u.md5.isEmpty() && !u.md5.equalsIgnoreCase(fileCode(u.part, u.path))) {
                u.part.delete();
                uploads.remove(u.key);
                return error(1006, "md5 mismatch");
            }
            File target = resolve(u.path);
            Files.move(u.part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            uploads.remove(u.key);
            return ok(new JSONObject().put("path", u.path).put("current", target.length()));
        } catch (JSONException e) {
            return error(1000, String.valueOf(e));
        }
    }

    // ---- safebox: a private folder; copy in from the box disk, list, delete ----

    private JSONObject safebox(String op, JSONObject p) throws JSONException, IOException {
        switch (op) {
            case "getlist": {
                JSONArray list = new JSONArray();
                File[] children = safeDir.listFiles();
                for (File f : children == null ? new File[0] : children) {
                    list.put(new JSONObject().put("name", f.getName()).put("path", "/.safebox/" + f.getName())
                            .put("size", f.length()).put("md5", md5(f)).put("modifytime", f.lastModified())
                            .put("type", typeOf(f.getName())).put("isDir", f.isDirectory() ? 1 : 0));
                }
                return ok(new JSONObject().put("total", list.length()).put("list", list));
            }
            case "copyAsync": {
                int n = 0;
                for (String path : listParam(p, "file")) {
                    File from = resolve(path);
                    if (from == null || !from.isFile()) {
                        return error(1002, "no such file " + path);
                    }
                    File to = new File(safeDir, from.getName());
                    Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    n++;
                }
                return ok(new JSONObject().put("count", n));
            }
            case "rmlsAsync": {
                int n = 0;
                for (String path : listParam(p, "file")) {
                    File f = new File(safeDir, new File(path).getName());
                    if (f.delete()) {
                        n++;
                    }
                }
                return n == 0 ? error(1002, "nothing deleted") : ok(new JSONObject().put("count", n));
            }
            default:
                return error(1001, "unknown op safebox/" + op);
        }
    }

    // ---- iot: devices the box has bound, sensor readings computed from the time ----

    /** A device near the box that is not bound yet (found by scanResultQuery, taken over by deviceBind). Type 1 camera, 2 sensor. */
    public synchronized void addNearbyDevice(int type, String deviceId, String deviceType, String deviceModel, String ipAddr, String macAddr) {
        try {
            nearby.put(deviceId, new JSONObject().put("id", 0).put("type", type).put("typeName", type == 1 ? "camera" : "sensor")
                    .put("deviceName", deviceModel + "-" + deviceId).put("deviceType", deviceType).put("remark", "")
                    .put("deviceProduct", "standin").put("deviceModel", deviceModel).put("deviceId", deviceId)
                    .put("macAddr", macAddr).put("ipAddr", ipAddr).put("addTime", 0).put("payload", new JSONObject()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One sensor reading at a time in ms: values follow the time of day. */
    private static JSONObject reading(long millis) throws JSONException {
        double phase = (millis / 1000 % 86400) / 86400.0 * 2 * Math.PI;
        return new JSONObject().put("time", millis).put("temp", String.format(Locale.ROOT, "%.1f", 22 + 3 * Math.sin(phase)))
                .put("hum", String.format(Locale.ROOT, "%.1f", 50 + 10 * Math.cos(phase))).put("light", String.valueOf((millis / 600_000) % 100));
    }

    private JSONObject iot(String op, JSONObject p) throws JSONException {
        String deviceId = p.optString("deviceId");
        JSONObject d = devices.get(deviceId);
        switch (op) {
            case "getDeviceList": {
                JSONArray list = new JSONArray();
                for (JSONObject dev : devices.values()) {
                    JSONObject item = new JSONObject(dev.toString());
                    if (dev.optInt("type") == 2) {
                        // a sensor's payload is its latest reading, taken on the last 10-minute mark
                        JSONObject last = reading(System.currentTimeMillis() / 600_000 * 600_000);
                        for (String k : new String[]{"time", "temp", "hum", "light"}) {
                            item.getJSONObject("payload").put(k, last.get(k));
                        }
                    }
                    list.put(item);
                }
                return ok(new JSONObject().put("list", list));
            }
            case "scanStart":
            case "scanFinish":
                return ok(new JSONObject().put("type", p.optInt("type")).put("scanning", op.equals("scanStart") ? 1 : 0));
            case "scanResultQuery": {
                JSONArray list = new JSONArray();
                for (JSONObject dev : nearby.values()) {
                    if (dev.optInt("type") == p.optInt("type") && !devices.containsKey(dev.optString("deviceId"))) {
                        list.put(new JSONObject(dev.toString()));
                    }
                }
                return ok(new JSONObject().put("type", p.optInt("type")).put("list", list));
            }
            case "deviceBind": {
                if (d != null) {
                    return error(3001, "device already bound");
                }
                int type = p.optInt("type");
                JSONObject seen = nearby.remove(deviceId);
                d = seen != null ? seen : new JSONObject().put("type", type)
                        .put("typeName", type == 1 ? "camera" : "sensor").put("deviceName", "device-" + deviceId)
                        .put("deviceType", type == 1 ? "camera" : "sensor").put("remark", "").put("deviceProduct", "standin")
                        .put("deviceModel", "").put("deviceId", deviceId).put("macAddr", "").put("ipAddr", "")
                        .put("payload", new JSONObject());
                d.put("id", idCounter.incrementAndGet()).put("addTime", System.currentTimeMillis());
                devices.put(deviceId, d);
                return ok(new JSONObject(d.toString()));
            }
            case "auth":
                if (d == null) {
                    return error(3002, "no such device");
                }
                d.getJSONObject("payload").put("userName", p.optString("userName")).put("password", p.optString("password"));
                return ok(null);
            case "deviceEdit":
                if (d == null) {
                    return error(3002, "no such device");
                }
                d.put("type", p.optInt("type", d.optInt("type"))).put("deviceType", p.optString("deviceType", d.optString("deviceType")))
                        .put("deviceModel", p.optString("deviceModel", d.optString("deviceModel"))).put("remark", p.optString("remark", d.optString("remark")));
                return ok(new JSONObject(d.toString()));
            case "deleteDevice":
                return devices.remove(deviceId) == null ? error(3002, "no such device") : ok(null);
            case "deviceCameraDetails":
            case "ptzControl":
                if (d == null) {
                    return error(3002, "no such device");
                }
                return ok(new JSONObject(d.toString()).put("direction", p.optInt("direction")));
            case "deviceSensorDetails": {
                if (d == null) {
                    return error(3002, "no such device");
                }
                // one reading per 10 minutes over timeRange seconds, values derived from the time
                // timeRange is in seconds; "time" is in ms, as the app reads it
                long now = System.currentTimeMillis() / 600_000 * 600_000;
                long range = Math.max(600, p.optLong("timeRange", 3600)) * 1000;
                JSONArray list = new JSONArray();
                for (long t = now - range; t <= now; t += 600_000) {
                    list.put(reading(t));
                }
                return ok(new JSONObject().put("deviceId", deviceId).put("list", list));
            }
            default:
                return error(1001, "unknown op iot/" + op);
        }
    }
}
