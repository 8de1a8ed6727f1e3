/*
 * Stand-in for a face-recognition machine on the LAN: a door face terminal (connects to the app's door-face server,
 * OpenServerFace on menJinExtral.facePort, UI default 60040) or a face attendance machine (the attendance face server,
 * FaceAttenConfig.port, UI default 60050). The app must list this machine's IP (127.0.0.1, or face.localIp) as a door
 * face IP / attendance face machine, and the platform (stand-in) decides whether its identification is allowed.
 * Frames as FaceServerUtils builds and parses them, little-endian:
 *   int 0x87654321 | int frame length (header + payload + 1) | int cmd | payload | byte low 8 bits of the sum before it
 * It logs in (0x13200001), sends heartbeats (0x13200004) with its data and app versions, sends a recognised face ID
 * (0x23100001) when asked, answers card-and-face compare requests (0x21300010), prints and acknowledges notices
 * (0x21300011), and when the app announces an update (0x12300116 type, then 0x12300010) fetches it from the update
 * server (OpenUpdateServer): face version list, face data files, app parts, checking MD5s, saving under <out>.
 * Replies are read by the layout of the app's builders (FaceServerUtils.create*), named by their parameters; the login,
 * heart, face ID and compare frames by what the app puts in those slots (OpenServerFace.createCmd), the builders' names
 * being older than those fields.
 * The app may write up to 1024 stale zero bytes after a message it does not answer; the reader resyncs on the magic.
 * Settings: system property face.X or argument X=value: host (127.0.0.1), role (terminal | attendance), port (60040 /
 * 60050 by role), id (identification, 00:11:22:33:44:55), dataVersion (0), appVersion (1.0.0), machineType
 * (FaceStub), apiCode (25), heartbeat (5 s), updatePort (60021), match (9000: match code sent back for compare
 * requests; -1 = answer only by "compare"), localIp (a loopback address to connect from, e.g. 127.0.0.2),
 * out (target/face-out).
 * Alone: java stubs.hosts.FaceMachineStub [X=value ...]; stdin: face <faceId> | compare <matchCode> | quit.
 * API: new FaceMachineStub(host, port, id, dataVersion, appVersion).start(), sendFace(id), answerCompare(code),
 * setMatchCode(code), getNotices(), getLoginResult(), getLoginReply(), isConnected(), getDataVersion(), getAppVersion(),
 * close().
 */
package stubs.hosts;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class FaceMachineStub implements Closeable {
    static final int MAGIC = 0x87654321;
    // machine -> app (FaceServerUtils.parseData)
    static final int LOGIN = 0x13200001, HEART = 0x13200004, GET_FACE_ID = 0x23100001, FACE_BY_ID_BACK = 0x23100002,
            COMPARE_BACK = 0x23100110, NOTI_BACK = 0x23100111, UPDATE_NOTICE_ACK = 0x13200011,
            U_FACE_LIST = 0x13200112, U_FACE_LIST_NEXT = 0x13200113, U_NEED_FACES = 0x13200006, U_APP = 0x13200111,
            U_APP_ACK = 0x13201111, U_HEART = 0x13200114, U_COMPLETE = 0x13200008;
    // app -> machine (FaceServerUtils.create*)
    static final int LOGIN_BACK = 0x12300101, HEART_BACK = 0x12300104, NEW_UPDATE = 0x12300116,
            FACE_DATA_UPDATE_BACK = 0x12301115, UPDATE_BY_VERSION = 0x12300010, CHECK_DEVICE = 0x21300013,
            TEST_BACK = 0x21300113, FACE_ID_BACK = 0x21300101, FACE_BY_ID_ACK = 0x21300102, NOTI_MSG = 0x21300011,
            COMPARE = 0x21300010, UPLOAD_ROSTER = 0x21300014, UPLOAD_LOGS = 0x21300012,
            U_FACE_LIST_PAGE = 0x12301112, U_FACES = 0x12300106, U_APP_PART = 0x12300111, U_HEART_BACK = 0x12301114;

    private final String host, id;
    private final int port;
    private final String machineType = System.getProperty("face.machineType", "FaceStub");
    private final int apiCode = Integer.getInteger("face.apiCode", 25);
    private final int heartSeconds = Integer.getInteger("face.heartbeat", 5);
    private final int updatePort = Integer.getInteger("face.updatePort", 60021);
    private final String localIp = System.getProperty("face.localIp");
    private final File outDir = new File(System.getProperty("face.out", "target/face-out"));
    private volatile int dataVersion, matchCode = Integer.getInteger("face.match", 9000);
    private volatile String appVersion;
    private volatile Link link;
    private volatile boolean running;
    private volatile int loginResult = -1;
    private volatile byte updateType;
    private volatile int compareIndex;
    private volatile String compareFace, compareName, lastHeartReply, loginReply;
    private final AtomicInteger index = new AtomicInteger();
    private final AtomicBoolean updating = new AtomicBoolean();
    private final List<String> notices = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService timer = Executors.newScheduledThreadPool(2, r -> {
        Thread t = new Thread(r, "face-timer");
        t.setDaemon(true);
        return t;
    });

    public FaceMachineStub(String host, int port, String identification, int dataVersion, String appVersion) {
        if ("CDJSX".equals(identification)) {
            throw new IllegalArgumentException("this identification skips the app's device check; use a device ID");
        }
        this.host = loopback(host);
        this.port = port;
        this.id = identification;
        this.dataVersion = dataVersion;
        this.appVersion = appVersion;
        if (localIp != null) loopback(localIp);
    }

    /** Connects (and reconnects every 5 s after a loss) in the background; heartbeats and faces only once logged in. */
    public FaceMachineStub start() {
        running = true;
        Thread t = new Thread(this::connectLoop, "face-connection");
        t.setDaemon(true);
        t.start();
        timer.scheduleAtFixedRate(() -> {
            Link l = link;
            if (l != null && loginResult == 200) send(l, HEART, new Payload().i(dataVersion).sstr(appVersion).b(0).bytes());
        }, heartSeconds, heartSeconds, TimeUnit.SECONDS);
        return this;
    }

    /** Reports a recognised face (GetFaceID); the app answers 0x21300101 and then a notice. */
    public void sendFace(String faceId) {
        if (loginResult != 200) {
            log("not logged in, face not sent");
            return;
        }
        int i = index.incrementAndGet();
        log("sending face " + faceId + " (index " + i + ")");
        send(link, GET_FACE_ID, new Payload().i(0).i(0).istr(faceId).i(i).bytes());
    }

    /** Answers the last compare request with this match code (FaceIDByIDBack). */
    public void answerCompare(int code) {
        if (compareFace == null) {
            log("no compare request to answer");
            return;
        }
        log("compare result: face " + compareFace + ", match code " + code);
        send(link, FACE_BY_ID_BACK, new Payload().istr(compareFace).i(code).i(compareIndex).istr(compareName).bytes());
    }

    /** Match code sent back automatically for compare requests; below 0 = none. */
    public void setMatchCode(int code) {
        matchCode = code;
    }

    /** Notices received, as printed (show text, speak text if different, roster fields). */
    public List<String> getNotices() {
        return new ArrayList<>(notices);
    }

    /** The last login reply's fields as printed (named by the builder's parameters), null = none yet. */
    public String getLoginReply() {
        return loginReply;
    }

    /** Result of the last login reply (200 allowed, 201 IP not allowed, 202 refused, 203 unknown), -1 = none yet. */
    public int getLoginResult() {
        return loginResult;
    }

    public boolean isConnected() {
        return link != null;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    @Override
    public void close() {
        running = false;
        timer.shutdownNow();
        Link l = link;
        if (l != null) l.close();
    }

    private void connectLoop() {
        while (running) {
            try (Link l = new Link(host, port, localIp)) {
                log("connected to " + host + ":" + port + ", login as " + id + " (data version " + dataVersion
                        + ", app version " + appVersion + ")");
                loginResult = -1;
                link = l;
                l.send(LOGIN, new Payload().i(dataVersion).sstr(appVersion).sstr(machineType).b(apiCode).istr(id).bytes());
                while (running) handle(l, l.read());
            } catch (IOException | RuntimeException e) {
                if (running) log("connection to " + host + ":" + port + " lost: " + e);
            }
            link = null;
            sleep(5000);
        }
    }

    private void handle(Link l, Frame f) throws IOException {
        ByteBuffer b = f.body;
        switch (f.cmd) {
            case LOGIN_BACK: { // SendCmdFaceLogin in createLoginBack's slots
                int result = b.getInt();
                loginReply = "result " + result + ", matchCode " + b.getInt() + ", ICID " + b.getInt()
                        + ", doorWorkType " + b.get() + ", maxSupportFaceNum " + b.getInt() + ", maxTemp " + b.getInt();
                loginResult = result;
                log("login reply: " + loginReply + (loginResult == 200 ? " -> logged in" : " -> refused"));
                if (loginResult != 200) l.close();
                break;
            }
            case HEART_BACK: { // SendCmdFaceHeart (result, ICID) in createHeartBack's slots, 1 spare byte
                String s = "heart reply: result " + b.getInt() + ", ICID " + b.getInt();
                if (!s.equals(lastHeartReply)) log(s);
                lastHeartReply = s;
                break;
            }
            case NEW_UPDATE: // createNeedUpdataType(type)
                updateType = b.get();
                log("update announced, type " + updateType + " (1 data, 5 app, 7 both, 8 face data)");
                break;
            case FACE_DATA_UPDATE_BACK:
                log("face data update request acknowledged");
                break;
            case UPDATE_BY_VERSION: { // createUpdate2CO(serverFaceAppVersion, serverFaceListVersion, serverFaceIndex, serverFaceMaxIndex, forced)
                String version = istr(b);
                int listVersion = b.getInt(), faceIndex = b.getInt(), faceMaxIndex = b.getInt();
                byte forced = b.get();
                log("update by version: serverFaceAppVersion " + version + ", serverFaceListVersion " + listVersion
                        + ", serverFaceIndex " + faceIndex + ", serverFaceMaxIndex " + faceMaxIndex + ", forced " + forced);
                l.send(UPDATE_NOTICE_ACK, null);
                byte type = updateType != 0 ? updateType : forced;
                if (updating.compareAndSet(false, true)) {
                    Thread t = new Thread(() -> {
                        try {
                            update(type, version, listVersion);
                        } finally {
                            updating.set(false);
                        }
                    }, "face-update");
                    t.setDaemon(true);
                    t.start();
                }
                break;
            }
            case CHECK_DEVICE:
                log("the app is checking this device with the platform (type " + b.get() + ")");
                break;
            case TEST_BACK:
                log("test reply: ICID " + b.getInt());
                break;
            case FACE_ID_BACK: // createFaceIDBack's slots: result, the face ID's index
                log("face ID reply: result " + b.getInt() + ", index " + b.getInt());
                break;
            case FACE_BY_ID_ACK: // createFaceIDByIDBack's slots: result, the compare result's index
                log("compare result reply: result " + b.getInt() + ", index " + b.getInt());
                break;
            case NOTI_MSG: { // createNotiMsg(speak text, show text, index, flag [, rosterName, identification, className, status])
                String speak = istr(b), show = istr(b);
                int msgIndex = b.getInt();
                String n = show + (speak.equals(show) ? "" : " [speak: " + speak + "]");
                if (b.get() == 1) {
                    n += " [" + istr(b) + ", " + istr(b) + ", " + istr(b);
                    n += ", status " + b.get() + "]";
                }
                notices.add(n);
                log("NOTICE: " + n);
                l.send(NOTI_BACK, new Payload().i(200).i(msgIndex).bytes());
                break;
            }
            case COMPARE: { // SendCmdFace2Compare (faceIDs, index, name) in createFaceID2Compare's slots
                List<String> ids = new ArrayList<>();
                for (int i = b.getShort(); i > 0; i--) ids.add(istr(b));
                int compareIdx = b.getInt();
                String warn = istr(b);
                log("compare request: faces " + ids + ", index " + compareIdx + ", name " + warn);
                // The index is echoed in both answers.
                compareIndex = compareIdx;
                compareFace = ids.isEmpty() ? "" : ids.get(0);
                compareName = warn;
                l.send(COMPARE_BACK, new Payload().i(200).i(compareIndex).bytes());
                if (matchCode >= 0 && loginResult == 200) answerCompare(matchCode);
                break;
            }
            case UPLOAD_ROSTER:
                log("upload roster info request: fileServerAddr " + istr(b));
                break;
            case UPLOAD_LOGS: // createUploadLogs(icid, fileServerAddr)
                log("upload logs request: icid " + b.getInt() + ", fileServerAddr " + istr(b));
                break;
            default:
                log(String.format("command 0x%08X, %d payload bytes", f.cmd, b.remaining()));
        }
    }

    /** Fetches what the update server (OpenUpdateServer) offers; type 1/8 faces, 5 app, 7 both. */
    private void update(byte type, String serverAppVersion, int serverListVersion) {
        boolean data = type == 1 || type == 7 || type == 8, app = type == 5 || type == 7;
        log("update type " + type + ": connecting to the update server " + host + ":" + updatePort);
        try (Link u = new Link(host, updatePort, localIp)) {
            BlockingQueue<Frame> q = new LinkedBlockingQueue<>();
            Thread reader = new Thread(() -> {
                try {
                    while (true) {
                        Frame f = u.read();
                        if (f.cmd != U_HEART_BACK) q.add(f);
                    }
                } catch (IOException e) {
                    q.add(new Frame(0, null));
                }
            }, "face-update-reader");
            reader.setDaemon(true);
            reader.start();
            ScheduledFuture<?> heart = timer.scheduleAtFixedRate(() -> send(u, U_HEART, null), 0, 4, TimeUnit.SECONDS);
            try {
                boolean dataOk = !data || fetchFaces(u, q);
                boolean appOk = !app || fetchApp(u, q, serverAppVersion);
                // Both completions at the end: the server closes the connection once it has no task left.
                if (data) u.send(U_COMPLETE, new byte[]{2});
                if (app) u.send(U_COMPLETE, new byte[]{1});
                if (data && dataOk) dataVersion = serverListVersion;
                if (app && appOk) appVersion = serverAppVersion;
                log("update finished: " + (data ? "faces " + (dataOk ? "ok" : "FAILED") + " " : "")
                        + (app ? "app " + (appOk ? "ok" : "FAILED") + " " : "")
                        + "-> data version " + dataVersion + ", app version " + appVersion);
            } finally {
                heart.cancel(false);
            }
        } catch (IOException | RuntimeException e) {
            log("update failed: " + e);
        }
    }

    private boolean fetchFaces(Link u, BlockingQueue<Frame> q) throws IOException {
        u.send(U_FACE_LIST, null);
        Map<String, Integer> listed = new LinkedHashMap<>();
        while (true) { // createCmdAllFaceVersionPart: total, start, count, count x (int n + ID, int version)
            Frame f = expect(q, U_FACE_LIST_PAGE, 15000);
            if (f == null) {
                log("no face version list came");
                return false;
            }
            ByteBuffer b = f.body;
            int total = b.getInt(), start = b.getInt(), count = b.getInt();
            for (int i = 0; i < count; i++) listed.put(istr(b), b.getInt());
            if (count == 0 || start + count >= total) break;
            u.send(U_FACE_LIST_NEXT, new Payload().i(200).i(start + count).bytes());
        }
        File dir = new File(outDir, "faces");
        dir.mkdirs();
        File versionsFile = new File(outDir, "face-versions.properties");
        Properties local = new Properties();
        if (versionsFile.exists()) {
            try (InputStream in = new FileInputStream(versionsFile)) {
                local.load(in);
            }
        }
        List<String> need = new ArrayList<>();
        for (Map.Entry<String, Integer> e : listed.entrySet()) {
            if (!String.valueOf(e.getValue()).equals(local.getProperty(e.getKey())) || !faceFile(dir, e.getKey()).exists()) {
                need.add(e.getKey());
            }
        }
        boolean ok = true;
        int saved = 0, removed = 0;
        for (int from = 0; from < need.size(); from += 10) {
            List<String> batch = need.subList(from, Math.min(need.size(), from + 10));
            Payload p = new Payload().i(batch.size());
            for (String s : batch) p.istr(s);
            u.send(U_NEED_FACES, p.bytes());
            Frame f = expect(q, U_FACES, 30000);
            if (f == null) {
                log("no face data came for " + batch);
                return false;
            }
            ByteBuffer b = f.body; // createCmdAllFaceData: count x (int n + ID, 32-byte MD5, int len, data, int version)
            try {
                for (int i = b.getInt(); i > 0; i--) {
                    String faceId = istr(b), md5 = str(b, 32);
                    byte[] d = new byte[b.getInt()];
                    b.get(d);
                    int version = b.getInt();
                    if (!md5(d).equalsIgnoreCase(md5)) {
                        log("face " + faceId + ": MD5 mismatch (sent " + md5 + ", data " + md5(d) + ")");
                        ok = false;
                        continue;
                    }
                    Files.write(faceFile(dir, faceId).toPath(), d);
                    local.setProperty(faceId, String.valueOf(version));
                    saved++;
                }
            } catch (BufferUnderflowException | NegativeArraySizeException e) {
                log("face data frame does not follow its layout");
                ok = false;
            }
        }
        for (String faceId : new ArrayList<>(local.stringPropertyNames())) {
            if (!listed.containsKey(faceId)) {
                local.remove(faceId);
                faceFile(dir, faceId).delete();
                removed++;
            }
        }
        try (OutputStream out = new FileOutputStream(versionsFile)) {
            local.store(out, "face ID = face version, as received from the update server");
        }
        log("faces: " + listed.size() + " listed, " + need.size() + " needed, " + saved + " saved (MD5 ok), "
                + removed + " removed; in " + dir.getPath());
        return ok && saved == need.size();
    }

    private boolean fetchApp(Link u, BlockingQueue<Frame> q, String version) throws IOException {
        u.send(U_APP, null);
        File part = new File(outDir, "app/FaceCollApp.apk.part");
        part.getParentFile().mkdirs();
        part.delete();
        String md5;
        long total;
        int parts = 0;
        try (RandomAccessFile raf = new RandomAccessFile(part, "rw")) {
            while (true) { // createCmd2SendAppPart: 32-byte MD5, int index, int total, int offset, int size, data
                Frame f = expect(q, U_APP_PART, 15000);
                if (f == null) {
                    log(parts == 0 ? "no app package offered" : "app transfer stopped after " + parts + " parts");
                    return false;
                }
                ByteBuffer b = f.body;
                md5 = str(b, 32);
                int partIndex = b.getInt();
                total = b.getInt() & 0xFFFFFFFFL;
                long offset = b.getInt() & 0xFFFFFFFFL;
                byte[] d = new byte[b.getInt()];
                b.get(d);
                raf.seek(offset);
                raf.write(d);
                parts++;
                u.send(U_APP_ACK, new Payload().i(200).i(partIndex).bytes());
                if (offset + d.length >= total) break;
            }
            raf.setLength(total);
        }
        String got = md5(Files.readAllBytes(part.toPath()));
        if (!got.equalsIgnoreCase(md5)) {
            log("app: MD5 mismatch (sent " + md5 + ", file " + got + "), kept as " + part.getPath());
            return false;
        }
        File apk = new File(part.getParentFile(), "FaceCollApp-" + version.replaceAll("[^A-Za-z0-9._-]", "_") + ".apk");
        Files.move(part.toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        log("app " + version + ": " + total + " bytes in " + parts + " parts, MD5 ok, saved as " + apk.getPath());
        return true;
    }

    /** Next frame with this command (others are printed and skipped); null on timeout. */
    private static Frame expect(BlockingQueue<Frame> q, int cmd, long timeoutMs) throws IOException {
        long until = System.currentTimeMillis() + timeoutMs;
        while (true) {
            Frame f;
            try {
                f = q.poll(Math.max(1, until - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                throw new IOException("interrupted");
            }
            if (f == null) return null;
            if (f.body == null) throw new EOFException("update server closed the connection");
            if (f.cmd == cmd) return f;
            log(String.format("update server: command 0x%08X, %d payload bytes (skipped)", f.cmd, f.body.remaining()));
        }
    }

    private static File faceFile(File dir, String faceId) {
        return new File(dir, faceId.replaceAll("[^A-Za-z0-9._-]", "_") + ".data");
    }

    private void send(Link l, int cmd, byte[] payload) {
        if (l == null) {
            log("not connected");
            return;
        }
        try {
            l.send(cmd, payload);
        } catch (IOException e) {
            l.close();
        }
    }

    static final class Frame {
        final int cmd;
        final ByteBuffer body; // payload only (no checksum), little-endian; null = connection closed

        Frame(int cmd, ByteBuffer body) {
            this.cmd = cmd;
            this.body = body;
        }
    }

    /** One TCP connection speaking the framed protocol. */
    static final class Link implements Closeable {
        final Socket socket = new Socket();
        final InputStream in;
        final OutputStream out;

        Link(String host, int port, String localIp) throws IOException {
            if (localIp != null) socket.bind(new InetSocketAddress(InetAddress.getByName(localIp), 0));
            socket.connect(new InetSocketAddress(host, port), 5000);
            in = new BufferedInputStream(socket.getInputStream());
            out = socket.getOutputStream();
        }

        synchronized void send(int cmd, byte[] payload) throws IOException {
            int n = payload == null ? 0 : payload.length;
            ByteBuffer b = ByteBuffer.allocate(13 + n).order(ByteOrder.LITTLE_ENDIAN);
            b.putInt(MAGIC).putInt(13 + n).putInt(cmd);
            if (n > 0) b.put(payload);
            int sum = 0;
            for (int i = 0; i < 12 + n; i++) sum += b.get(i);
            b.put((byte) sum);
            out.write(b.array());
            out.flush();
        }

        /** Next frame with a good checksum; skips bytes until the magic, and frames with a bad checksum. */
        Frame read() throws IOException {
            while (true) {
                int w = 0;
                while (w != MAGIC) {
                    int c = in.read();
                    if (c < 0) throw new EOFException("closed by the app");
                    w = (w >>> 8) | (c << 24);
                }
                byte[] h = readFully(8);
                ByteBuffer hb = ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN);
                int len = hb.getInt(), cmd = hb.getInt();
                if (len < 13 || len > 16 * 1024 * 1024) continue;
                byte[] rest = readFully(len - 12);
                int sum = 0x21 + 0x43 + 0x65 + (byte) 0x87;
                for (byte x : h) sum += x;
                for (int i = 0; i < rest.length - 1; i++) sum += rest[i];
                if ((byte) sum != rest[rest.length - 1]) {
                    log(String.format("checksum error in command 0x%08X, frame skipped", cmd));
                    continue;
                }
                return new Frame(cmd, ByteBuffer.wrap(rest, 0, rest.length - 1).slice().order(ByteOrder.LITTLE_ENDIAN));
            }
        }

        private byte[] readFully(int n) throws IOException {
            byte[] b = new byte[n];
            for (int off = 0; off < n; ) {
                int c = in.read(b, off, n - off);
                if (c < 0) throw new EOFException("closed inside a frame");
                off += c;
            }
            return b;
        }

        @Override
        public void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Little-endian payload builder. */
    static final class Payload {
        private final ByteArrayOutputStream o = new ByteArrayOutputStream();

        Payload i(int v) {
            for (int k = 0; k < 4; k++) o.write(v >>> (8 * k));
            return this;
        }

        Payload b(int v) {
            o.write(v);
            return this;
        }

        Payload istr(String s) {
            byte[] d = s.getBytes(StandardCharsets.UTF_8);
            i(d.length);
            o.writeBytes(d);
            return this;
        }

        Payload sstr(String s) {
            byte[] d = s.getBytes(StandardCharsets.UTF_8);
            o.write(d.length);
            o.write(d.length >>> 8);
            o.writeBytes(d);
            return this;
        }

        byte[] bytes() {
            return o.toByteArray();
        }
    }

    private static String str(ByteBuffer b, int n) {
        if (n < 0 || n > b.remaining()) throw new BufferUnderflowException();
        byte[] d = new byte[n];
        b.get(d);
        return new String(d, StandardCharsets.UTF_8);
    }

    private static String istr(ByteBuffer b) {
        return str(b, b.getInt());
    }

    private static String md5(byte[] d) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(d)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String loopback(String host) {
        try {
            if (!InetAddress.getByName(host).isLoopbackAddress()) {
                throw new IllegalArgumentException(host + " is not a loopback address");
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(host + ": " + e.getMessage());
        }
        return host;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }

    private static void log(String s) {
        System.out.println("[face] " + new SimpleDateFormat("HH:mm:ss").format(new Date()) + " " + s);
    }

    public static void main(String[] args) throws Exception {
        for (String a : args) {
            int eq = a.indexOf('=');
            if (eq > 0) System.setProperty("face." + a.substring(0, eq), a.substring(eq + 1));
        }
        boolean attendance = "attendance".equals(System.getProperty("face.role", "terminal"));
        FaceMachineStub m = new FaceMachineStub(System.getProperty("face.host", "127.0.0.1"),
                Integer.getInteger("face.port", attendance ? 60050 : 60040),
                System.getProperty("face.id", "00:11:22:33:44:55"),
                Integer.getInteger("face.dataVersion", 0),
                System.getProperty("face.appVersion", "1.0.0"));
        log((attendance ? "face attendance machine" : "door face terminal") + " stand-in, out " + m.outDir.getAbsolutePath());
        m.start();
        BufferedReader r = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = r.readLine()) != null && !line.trim().equals("quit")) {
            String[] w = line.trim().split("\\s+");
            if (w.length == 2 && w[0].equals("face")) m.sendFace(w[1]);
            else if (w.length == 2 && w[0].equals("compare") && w[1].matches("-?\\d+")) m.answerCompare(Integer.parseInt(w[1]));
            else if (!line.isBlank()) log("commands: face <faceId> (e.g. face JSX_Face501), compare <matchCode>, quit");
        }
        if (line == null) Thread.sleep(Long.MAX_VALUE);
        m.close();
    }
}
