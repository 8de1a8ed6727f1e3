/*
 * Stand-in for the attendance platform's HTTP server: the host behind ConstHost.HOST_IP_WS (ICApi/IC/..., Api/...),
 * the fallback host http://203.0.113.45:9004 (the JVM's http.proxyHost points here, so those requests arrive in proxy
 * form with an absolute URI and are routed on the URI's path), the file server (head images, API/UploadLog) and the
 * download URLs of app updates. It does the platform's work from a JSON data file the user edits
 * (default stubs/hosts/data/platform.json, re-read when it changes): terminals with ICID/Password, the school and its
 * classes, rosters, open-time groups, face data, app versions, storage server and queued commands. What the app sends
 * (check-ins, gate counts, uploaded files, commands handed out) is appended as JSON lines under platform.out
 * (default target/platform-out) and one line per request is printed to stdout.
 * Properties: platform.port (18080), platform.data, platform.out.
 */
package stubs.hosts;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlatformServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    /** Keys of a roster in the data file that are for this server only and are not sent to the app. */
    private static final List<String> HELPER_KEYS = Arrays.asList("Guardians", "Faces");

    private final HttpServer server;
    private final ExecutorService pool;
    private final File dataFile;
    private final File outDir = new File(System.getProperty("platform.out", "target/platform-out"));
    private JsonObject data = new JsonObject();
    private long dataStamp = Long.MIN_VALUE;
    /** Per ICID: commands of the data file already handed out (a multiset). */
    private final Map<String, List<String>> served = new HashMap<>();

    private PlatformServer(int port, File data) throws IOException {
        this.dataFile = data;
        reloadIfChanged();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "platform-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public static PlatformServer start(int port, File data) {
        try {
            return new PlatformServer(port, data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        File data = new File(System.getProperty("platform.data", "stubs/hosts/data/platform.json"));
        PlatformServer s = start(Integer.getInteger("platform.port", 18080), data);
        System.out.println("[platform] listening on http://127.0.0.1:" + s.getPort() + ", data " + data.getAbsolutePath()
                + ", output " + s.outDir.getAbsolutePath());
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        new CountDownLatch(1).await();
    }

    // ------------------------------------------------------------------ request handling

    private static final class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        String note = "";
    }

    private static final class Part {
        String name, fileName;
        byte[] data;
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath() == null ? "/" : uri.getPath();
        Reply r;
        try {
            reloadIfChanged();
            Map<String, String> q = params(uri.getRawQuery());
            List<Part> files = new ArrayList<>();
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
                for (Part p : multipart(body, ct)) {
                    if (p.fileName != null) files.add(p);
                    else q.put(p.name.toLowerCase(), new String(p.data, StandardCharsets.UTF_8));
                }
            } else if (ct != null && ct.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                q.putAll(params(new String(body, StandardCharsets.UTF_8)));
            }
            r = route(path.replaceAll("/+$", "").toLowerCase(), path, q, files);
        } catch (Exception e) {
            r = json(result(500, "stand-in error: " + e));
            r.status = 500;
            e.printStackTrace();
        }
        System.out.println("[platform] " + ex.getRequestMethod() + " " + uri + " -> " + r.status
                + (r.note.isEmpty() ? "" : " " + r.note));
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(r.body);
        }
    }

    private Reply route(String p, String rawPath, Map<String, String> q, List<Part> files) throws Exception {
        switch (p) {
            case "/icapi/ic/getnettype": return netType(q);
            case "/icapi/ic/getfileserver": return fileServer(q);
            case "/icapi/ic/getcommands": return commands(q);
            case "/api/checkicupdate": return version("IC", q.get("version"));
            case "/api/checkupdate": return version(q.getOrDefault("platformid", ""), null);
            case "/icapi/ic/geticstatusinfo": return status(q);
            case "/icapi/ic/getrosterlistbypage": return rosters(q);
            case "/icapi/ic/downloadfacedata": return faceData(q);
            case "/icapi/ic/geticschoolinfo": return schoolInfo(q);
            case "/icapi/ic/getschoolopentime": return openTimes(q);
            case "/icapi/ic/checkupload": return checkUpload(q);
            case "/icapi/ic/getds": return storageServer(q);
            case "/icapi/ic/changeicgatenum": return gateNum(q);
            case "/icapi/ic/checkfacecamera": return faceCamera(q);
            case "/api/uploadlog": return uploadLog(files);
            default:
                if (p.startsWith("/heads/")) return head(rawPath.substring(rawPath.lastIndexOf('/') + 1));
                if (p.startsWith("/apps/")) return appFile(rawPath.substring(6).replaceAll("\\.apk$", ""));
                Reply r = json(result(404, "unknown path"));
                r.status = 404;
                return r;
        }
    }

    // ------------------------------------------------------------------ endpoints

    private Reply netType(Map<String, String> q) {
        String icid = q.get("icid");
        JsonObject t = terminal(icid);
        if (icid != null && !icid.isEmpty() && t == null) return json(loginError());
        JsonObject o = result(200, "");
        o.addProperty("NetType", t == null ? 0 : num(t, "NetType", 0));
        return json(o);
    }

    private Reply fileServer(Map<String, String> q) {
        String icid = q.get("icid");
        if (icid != null && !icid.isEmpty() && terminal(icid) == null) return json(loginError());
        JsonObject d = new JsonObject();
        d.addProperty("IP", "127.0.0.1");
        d.addProperty("Port", getPort());
        JsonObject o = result(200, "");
        o.add("Data", d);
        o.addProperty("IpAddress", "http://127.0.0.1:" + getPort());
        return json(o);
    }

    private Reply commands(Map<String, String> q) {
        JsonObject t = login(q);
        if (t == null) {
            JsonObject o = loginError();
            o.addProperty("Commands", "");
            return json(o);
        }
        String cmd = nextCommand(t);
        JsonObject o = result(200, "");
        o.addProperty("Commands", cmd == null ? "" : cmd);
        Reply r = json(o);
        if (cmd != null) {
            record("commands.jsonl", "ICID", str(t, "ICID"), "Command", cmd, "AppVersion", q.get("version"));
            r.note = "command " + cmd;
        }
        return r;
    }

    private Reply version(String platformId, String askedVersion) throws Exception {
        JsonObject app = app(platformId);
        JsonObject v = new JsonObject();
        if (app == null) {
            if (askedVersion == null) return json(result(404, "no app for PlatformID " + platformId));
            v.addProperty("Platform", platformId);
            v.addProperty("Version", askedVersion);
            v.addProperty("Hash", "");
            v.addProperty("UpdateURL", "");
        } else {
            File f = appFileOf(app);
            v.addProperty("Platform", app.has("Platform") ? str(app, "Platform") : platformId);
            v.addProperty("Version", str(app, "Version"));
            v.addProperty("Hash", app.has("Hash") ? str(app, "Hash") : f != null ? md5(Files.readAllBytes(f.toPath())) : "");
            v.addProperty("UpdateURL", "http://127.0.0.1:" + getPort() + "/apps/" + platformId + ".apk");
        }
        JsonObject o = result(200, "");
        o.add("Version", v);
        return json(o);
    }

    private Reply appFile(String platformId) throws IOException {
        JsonObject app = app(platformId);
        File f = app == null ? null : appFileOf(app);
        if (f == null) return notFound("no file for app " + platformId);
        Reply r = bytes(Files.readAllBytes(f.toPath()), "application/vnd.android.package-archive");
        r.note = f.getName() + " " + r.body.length + " bytes";
        return r;
    }

    private Reply status(Map<String, String> q) {
        JsonObject t = terminal(q.get("icid"));
        JsonObject sc = obj(data, "School");
        JsonObject s = new JsonObject();
        s.addProperty("IsArea", num(sc, "IsArea", 0));
        s.addProperty("AreaName", sc.has("AreaName") ? str(sc, "AreaName") : "");
        s.addProperty("IsSchool", num(sc, "IsSchool", 0));
        s.addProperty("SchoolName", str(sc, "Name"));
        s.addProperty("SchoolTypeID", num(sc, "SchoolTypeID", 1));
        s.addProperty("SchoolTypeName", str(sc, "SchoolTypeName"));
        s.addProperty("TypeName", str(sc, "TypeName"));
        s.addProperty("SchoolID", num(sc, "SchoolID", 0));
        s.addProperty("HeadType", 0);
        JsonObject maker = new JsonObject();
        maker.addProperty("MakerID", 1);
        maker.addProperty("MakerName", "");
        s.add("CardMaker", maker);
        s.addProperty("IsOpenRFID", false);
        s.addProperty("IsEnableSamplingFace", 0);
        if (t != null) obj(t, "Status").entrySet().forEach(e -> s.add(e.getKey(), e.getValue().deepCopy()));
        // An unknown terminal still gets the school's status (the app does not check the code and dereferences it).
        JsonObject o = t != null ? result(200, "") : loginError();
        o.add("ICStatusInfo", s);
        return json(o);
    }

    private Reply rosters(Map<String, String> q) {
        JsonObject t = login(q);
        if (t == null) return json(loginError());
        JsonArray all = rosterList(t);
        int version = dataVersion(GSON.toJson(all) + num(t, "TypeID", 1) + num(t, "FaceMacthValue", 6000));
        JsonObject o = result(200, "");
        o.addProperty("DataVersion", version);
        o.addProperty("ServerDateTime", now());
        o.addProperty("ICID", str(t, "ICID"));
        o.addProperty("FaceMacthValue", num(t, "FaceMacthValue", 6000));
        o.addProperty("TypeID", num(t, "TypeID", 1));
        if (t.has("GPSServer")) o.add("GPSServer", t.get("GPSServer").deepCopy());
        if (num(q, "dataversion", 0) == version) {
            o.addProperty("ResultCode", 304);
            return json(o);
        }
        int pull = num(q, "pullcount", 1000);
        pull = pull <= 0 ? 1000 : pull;
        int page = Math.max(1, num(q, "currentpage", 1));
        JsonArray slice = new JsonArray();
        for (int i = (page - 1) * pull; i < Math.min(all.size(), page * pull); i++) slice.add(all.get(i));
        o.add("Rosters", slice);
        Reply r = json(o);
        r.note = "page " + page + ": " + slice.size() + " of " + all.size() + " rosters, DataVersion " + version;
        return r;
    }

    private Reply faceData(Map<String, String> q) throws IOException {
        JsonObject t = login(q);
        if (t == null) {
            Reply r = json(loginError());
            r.status = 403;
            return r;
        }
        int faceId = num(q, "faceid", -1);
        for (JsonElement re : arr(data, "Rosters"))
            for (JsonElement fe : arr(re.getAsJsonObject(), "Faces"))
                if (num(fe.getAsJsonObject(), "FaceID", -2) == faceId)
                    return bytes(faceBytes(fe.getAsJsonObject()), "application/octet-stream");
        return notFound("no face " + faceId);
    }

    private Reply schoolInfo(Map<String, String> q) {
        JsonObject t = login(q);
        if (t == null) return json(loginError());
        JsonObject sc = obj(data, "School");
        JsonObject s = new JsonObject();
        s.addProperty("SchoolID", num(sc, "SchoolID", 0));
        s.addProperty("Name", str(sc, "Name"));
        s.addProperty("IsVoiceGroup", sc.has("IsVoiceGroup") && sc.get("IsVoiceGroup").getAsBoolean());
        JsonArray groups = new JsonArray();
        for (JsonElement c : arr(sc, "Classes")) {
            JsonObject g = new JsonObject();
            g.addProperty("UserGroupID", num(c.getAsJsonObject(), "UserGroupID", 0));
            g.addProperty("Name", str(c.getAsJsonObject(), "Name"));
            groups.add(g);
        }
        s.add("UserGroups", groups);
        int version = dataVersion(GSON.toJson(s));
        s.addProperty("DataVersion", version);
        JsonObject o = result(num(q, "dataversion", 0) == version ? 304 : 200, "");
        o.add("ICSchool", s);
        return json(o);
    }

    private Reply openTimes(Map<String, String> q) {
        String[] days = {"", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
        JsonObject sc = obj(data, "School");
        boolean known = String.valueOf(num(sc, "SchoolID", 0)).equals(q.get("schoolid"));
        JsonArray list = new JsonArray();
        for (JsonElement ge : known ? arr(data, "OpenTimeGroups") : new JsonArray()) {
            JsonObject g = ge.getAsJsonObject();
            int gid = num(g, "GroupID", 0);
            JsonArray times = new JsonArray();
            for (int d = 1; d <= 7; d++) {
                JsonObject byDay = obj(g, "OpenTime");
                if (!byDay.has(String.valueOf(d))) continue;
                JsonObject ot = new JsonObject();
                ot.addProperty("ID", gid * 10 + d);
                ot.addProperty("WeekDay", d);
                ot.addProperty("WeekDayName", days[d]);
                ot.addProperty("OpenTime", byDay.get(String.valueOf(d)).getAsString());
                ot.addProperty("TimeGroup", gid);
                ot.addProperty("TimeGroupName", str(g, "GroupName"));
                times.add(ot);
            }
            JsonObject out = new JsonObject();
            out.addProperty("GroupID", gid);
            out.addProperty("GroupName", str(g, "GroupName"));
            out.add("OpenTimeLists", times);
            list.add(out);
        }
        JsonObject o = result(known ? 200 : 404, known ? "" : "unknown SchoolID");
        o.add("OpenTimeList", list);
        return json(o);
    }

    private Reply checkUpload(Map<String, String> q) {
        JsonObject t = login(q);
        if (t == null) return json(loginError());
        String all = q.getOrDefault("data", "");
        int n = 0;
        for (String rec : all.split(";")) {
            if (rec.trim().isEmpty()) continue;
            String[] f = rec.split(",", -1);
            JsonObject roster = rosterByCard(f[0]);
            record("checkins.jsonl", "ICID", str(t, "ICID"), "Card", f[0], "DateTime", f.length > 1 ? f[1] : "",
                    "AccessDoorType", f.length > 2 ? f[2] : "", "RosterID", roster == null ? "" : str(roster, "RosterID"),
                    "Name", roster == null ? "" : str(roster, "Name"));
            n++;
        }
        Reply r = json(result(200, "成功上传" + n + "条"));
        r.note = n + " check-ins";
        return r;
    }

    private Reply storageServer(Map<String, String> q) {
        JsonObject t = login(q);
        if (t == null) return json(loginError());
        if (!data.has("StorageServer")) return json(result(404, "no storage server configured"));
        JsonObject s = obj(data, "StorageServer").deepCopy();
        s.addProperty("LiveID", num(t, "ICID", 0));
        JsonObject o = result(200, "");
        o.addProperty("NetType", num(t, "NetType", 0));
        o.add("Server", s);
        return json(o);
    }

    private Reply gateNum(Map<String, String> q) {
        record("gates.jsonl", "ICID", q.get("icid"), "GateNum", q.get("gatenum"), "Description", q.get("description"));
        return json(terminal(q.get("icid")) == null ? loginError() : result(200, ""));
    }

    private Reply faceCamera(Map<String, String> q) {
        JsonObject t = login(q);
        if (t == null) return json(loginError());
        String mac = q.getOrDefault("mac", "");
        boolean allowed = false;
        for (JsonElement e : arr(t, "FaceDevices")) allowed |= e.getAsString().equalsIgnoreCase(mac);
        JsonObject d = new JsonObject();
        d.addProperty("MAC", mac);
        d.addProperty("Status", allowed ? 1 : 0);
        JsonArray datas = new JsonArray();
        datas.add(d);
        JsonObject o = result(200, "");
        o.add("Datas", datas);
        Reply r = json(o);
        r.note = mac + (allowed ? " allowed" : " refused");
        return r;
    }

    private Reply uploadLog(List<Part> files) throws IOException {
        File dir = new File(outDir, "uploads");
        dir.mkdirs();
        for (Part p : files) {
            String name = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date()) + "_"
                    + p.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
            File f = new File(dir, name);
            Files.write(f.toPath(), p.data);
            record("uploads.jsonl", "Field", p.name, "FileName", p.fileName, "SavedAs", f.getPath(),
                    "Bytes", String.valueOf(p.data.length));
        }
        Reply r = json(result(files.isEmpty() ? 400 : 200, files.isEmpty() ? "no file" : ""));
        r.note = files.size() + " file(s)";
        return r;
    }

    private Reply head(String name) throws IOException {
        Matcher m = Pattern.compile("(\\d+)(?:_g(\\d+))?\\.png").matcher(name);
        JsonObject roster = null;
        if (m.matches()) {
            for (JsonElement e : arr(data, "Rosters"))
                if (str(e.getAsJsonObject(), "RosterID").equals(m.group(1))) roster = e.getAsJsonObject();
        }
        if (roster == null) return notFound("no head " + name);
        JsonObject who = roster;
        if (m.group(2) != null) {
            int i = Integer.parseInt(m.group(2));
            JsonArray g = arr(roster, "Guardians");
            if (i >= g.size()) return notFound("no guardian head " + name);
            who = g.get(i).getAsJsonObject();
        }
        return bytes(png(str(who, "Name") + name), "image/png");
    }

    // ------------------------------------------------------------------ data

    private synchronized void reloadIfChanged() throws IOException {
        long stamp = dataFile.lastModified() * 31 + dataFile.length();
        if (stamp == dataStamp) return;
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (RuntimeException e) {
            if (dataStamp == Long.MIN_VALUE) throw new IOException("cannot read " + dataFile + ": " + e, e);
            System.out.println("[platform] data file not valid, keeping the previous data: " + e);
            dataStamp = stamp;
            return;
        }
        if (dataStamp != Long.MIN_VALUE) System.out.println("[platform] data file changed, reloaded");
        dataStamp = stamp;
        // A command removed from the file is forgotten, so adding it again queues it again.
        for (Map.Entry<String, List<String>> e : served.entrySet()) {
            JsonObject t = terminal(e.getKey());
            List<String> inFile = t == null ? new ArrayList<>() : strings(arr(t, "Commands"));
            List<String> keep = new ArrayList<>();
            for (String s : e.getValue()) if (inFile.remove(s)) keep.add(s);
            e.setValue(keep);
        }
    }

    /** The next command of the data file not yet handed out to the terminal. */
    private synchronized String nextCommand(JsonObject t) {
        String icid = str(t, "ICID");
        List<String> done = served.computeIfAbsent(icid, k -> new ArrayList<>());
        List<String> left = new ArrayList<>(done);
        for (String c : strings(arr(t, "Commands"))) {
            if (!left.remove(c)) {
                done.add(c);
                return c;
            }
        }
        return null;
    }

    private JsonObject terminal(String icid) {
        for (JsonElement e : arr(data, "Terminals"))
            if (str(e.getAsJsonObject(), "ICID").equals(icid)) return e.getAsJsonObject();
        return null;
    }

    /** The terminal when ICID and Password match, else null. */
    private JsonObject login(Map<String, String> q) {
        JsonObject t = terminal(q.get("icid"));
        return t != null && str(t, "Password").equals(q.get("password")) ? t : null;
    }

    private JsonObject app(String platformId) {
        for (JsonElement e : arr(data, "Apps"))
            if (str(e.getAsJsonObject(), "PlatformID").equalsIgnoreCase(platformId)) return e.getAsJsonObject();
        return null;
    }

    private File appFileOf(JsonObject app) {
        File f = app.has("File") ? resolve(str(app, "File")) : null;
        return f != null && f.isFile() ? f : null;
    }

    /** The rosters as the app reads them (class Rosters): data fields plus ICID, heads, guardians and faces. */
    private JsonArray rosterList(JsonObject t) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(data, "Rosters")) {
            JsonObject src = e.getAsJsonObject();
            JsonObject r = new JsonObject();
            src.entrySet().stream().filter(x -> !HELPER_KEYS.contains(x.getKey()))
                    .forEach(x -> r.add(x.getKey(), x.getValue().deepCopy()));
            String id = str(src, "RosterID");
            r.addProperty("ICID", str(t, "ICID"));
            if (!r.has("SpeakName")) r.addProperty("SpeakName", str(src, "Name"));
            for (String k : new String[]{"ICCards", "RFIDs", "UserGroupIDs"}) if (!r.has(k)) r.add(k, new JsonArray());
            if (!r.has("HeadURL")) r.addProperty("HeadURL", "/heads/" + id + ".png");
            if (!r.has("Guardian")) {
                JsonArray g = new JsonArray();
                for (int i = 0; i < arr(src, "Guardians").size(); i++) g.add("/heads/" + id + "_g" + i + ".png");
                r.add("Guardian", g);
            }
            JsonArray faces = arr(src, "Faces");
            if (faces.size() > 0) {
                JsonArray datas = new JsonArray(), cards = new JsonArray();
                for (JsonElement fe : faces) {
                    JsonObject f = fe.getAsJsonObject();
                    int faceId = num(f, "FaceID", 0), cardId = num(f, "ICCardID", faceId);
                    JsonObject d = new JsonObject();
                    d.addProperty("FaceID", faceId);
                    d.addProperty("ICCardID", cardId);
                    d.addProperty("FaceVersion", num(f, "FaceVersion", 1));
                    d.addProperty("FaceType", num(f, "FaceType", 1));
                    d.addProperty("FaceStatus", num(f, "FaceStatus", 1));
                    d.addProperty("MD5", md5(faceBytes(f)));
                    datas.add(d);
                    JsonObject c = new JsonObject();
                    c.addProperty("ICCardID", cardId);
                    c.addProperty("SerialNumber", f.has("SerialNumber") ? str(f, "SerialNumber") : "JSX_Face" + faceId);
                    cards.add(c);
                }
                JsonObject info = new JsonObject();
                info.add("FaceDatas", datas);
                info.add("FaceCards", cards);
                r.add("FaceInfo", info);
            }
            out.add(r);
        }
        return out;
    }

    private JsonObject rosterByCard(String card) {
        for (JsonElement e : arr(data, "Rosters")) {
            for (String k : new String[]{"ICCards", "RFIDs"})
                for (String c : strings(arr(e.getAsJsonObject(), k)))
                    if (c.equals(card)) return e.getAsJsonObject();
            // a face machine's check-in carries the face's serial number
            for (JsonElement fe : arr(e.getAsJsonObject(), "Faces")) {
                JsonObject f = fe.getAsJsonObject();
                if (card.equals(f.has("SerialNumber") ? str(f, "SerialNumber") : "JSX_Face" + num(f, "FaceID", 0))) return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A face's data: the file named in "File", else 1024 bytes derived from the FaceID. */
    private byte[] faceBytes(JsonObject face) {
        File f = face.has("File") ? resolve(str(face, "File")) : null;
        try {
            if (f != null && f.isFile()) return Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        byte[] b = new byte[1024];
        new Random(num(face, "FaceID", 0)).nextBytes(b);
        return b;
    }

    private File resolve(String path) {
        File f = new File(path);
        return f.isAbsolute() ? f : new File(dataFile.getAbsoluteFile().getParentFile(), path);
    }

    private synchronized void record(String file, String... kv) {
        JsonObject o = new JsonObject();
        o.addProperty("ReceivedAt", now());
        for (int i = 0; i + 1 < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        outDir.mkdirs();
        try (FileOutputStream os = new FileOutputStream(new File(outDir, file), true)) {
            os.write((GSON.toJson(o) + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            System.out.println("[platform] cannot write " + file + ": " + e);
        }
    }

    // ------------------------------------------------------------------ helpers

    private static JsonObject result(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("ResultCode", code);
        o.addProperty("Message", message);
        return o;
    }

    private static JsonObject loginError() {
        return result(10000, "ICID或密码错误");
    }

    private static Reply json(JsonObject o) {
        Reply r = new Reply();
        r.body = GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
        if (o.get("ResultCode").getAsInt() == 10000) r.note = "wrong ICID or password";
        return r;
    }

    private static Reply bytes(byte[] b, String type) {
        Reply r = new Reply();
        r.body = b;
        r.type = type;
        return r;
    }

    private static Reply notFound(String why) {
        Reply r = json(result(404, why));
        r.status = 404;
        r.note = why;
        return r;
    }

    private static JsonArray arr(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    private static JsonObject obj(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : new JsonObject();
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static int num(JsonObject o, String k, int def) {
        try {
            return o.has(k) ? o.get(k).getAsInt() : def;
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static int num(Map<String, String> q, String k, int def) {
        try {
            return Integer.parseInt(q.get(k).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static List<String> strings(JsonArray a) {
        List<String> l = new ArrayList<>();
        a.forEach(e -> l.add(e.getAsString()));
        return l;
    }

    /** A positive DataVersion that changes when the content changes. */
    private static int dataVersion(String content) {
        int h = content.hashCode() & 0x7fffffff;
        return h == 0 ? 1 : h;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Query or form parameters, keys lower-cased (the app writes icid and ICID for the same thing). */
    private static Map<String, String> params(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8).toLowerCase(), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static List<Part> multipart(byte[] body, String contentType) {
        List<Part> parts = new ArrayList<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) return parts;
        byte[] delim = ("--" + bm.group(1).trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int hdrEnd = indexOf(body, blank, start);
            if (next < 0 || hdrEnd < 0 || hdrEnd > next) break;
            String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
            Part p = new Part();
            p.name = attr(headers, "name");
            p.fileName = attr(headers, "filename");
            int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            p.data = Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, end));
            if (p.name == null) p.name = "";
            parts.add(p);
            pos = next;
        }
        return parts;
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile("(?<![A-Za-z])" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A 96x96 head-and-shoulders picture in a colour taken from the seed. */
    private static byte[] png(String seed) throws IOException {
        int h = seed.hashCode();
        int bg = (h & 0x7f7f7f) + 0x303030, fg = 0xf2f2f2;
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                double hx = (x - 48) / 20.0, hy = (y - 38) / 22.0, bx = (x - 48) / 38.0, by = (y - 100) / 36.0;
                img.setRGB(x, y, hx * hx + hy * hy <= 1 || bx * bx + by * by <= 1 ? fg : bg);
            }
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ImageIO.write(img, "png", os);
        return os.toByteArray();
    }
}
