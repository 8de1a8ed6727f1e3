/*
 * Stand-in for the media storage server ("DS") that the app's MediaSender (att/media/MediaSender.java) streams the
 * recorded video/audio to. The app gets its address and token from GET ICApi/IC/GetDS (the platform stand-in's
 * "StorageServer"). TCP, little-endian, one session per connection, as MediaSender does it:
 *   app -> request 0x87654321, len, 0x8A000001, LiveID, 19-byte "yyyy-MM-dd HH:mm:ss", 1, 0x19, 640, 480, 0, n, token
 *   DS  -> 0x87654321, 16, 0xA8000001, 200 (403 when ds.token is set and differs)
 *   app -> unframed records: byte type, int len, long pts, payload (10 I-frame, 9 P-frame, 8 AAC, 20 time mark);
 *          type 21 is an ack request {long filePos, int fileNum}, answered 0x87654321, 28, 0xA8000021, 12, pos, num
 *   DS  -> heartbeat 0x87654321, 12, 0xA8000002 every ds.heartbeat s (the app drops a session after 120 s without one)
 * Per session it prints, and appends to <ds.out>/sessions.txt, the LiveID, bytes, frame counts, acks and the time
 * range of the frames (pts in microseconds) and the largest gap between consecutive video frames; payloads are
 * kept as session-N.h264 / session-N.aac.
 * Properties: ds.port (18082), ds.token (unset = any token), ds.heartbeat (30), ds.out (target/storage-out).
 * Alone: java stubs.hosts.StorageServerStub [port]; stdin "drop" closes the open sessions, "quit" ends.
 * API: new StorageServerStub().start(port), getPort(), counters, getReceived() (finished sessions),
 * dropSessions(), close().
 */
package stubs.hosts;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class StorageServerStub implements Closeable {
    private static final int HEAD = 0x87654321;

    private final File outDir = new File(System.getProperty("ds.out", "target/storage-out"));
    private final String token = System.getProperty("ds.token");
    private final long heartSeconds = Long.getLong("ds.heartbeat", 30);
    private final Set<Session> sessions = ConcurrentHashMap.newKeySet();
    private final List<Received> received = Collections.synchronizedList(new ArrayList<>());
    private final AtomicLong sessionCount = new AtomicLong(), frameCount = new AtomicLong(),
            ackCount = new AtomicLong();
    private ScheduledExecutorService timer;
    private ServerSocket server;
    private volatile boolean closed;

    public StorageServerStub start(int port) {
        try {
            server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        outDir.mkdirs();
        timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "ds-heartbeat"));
        timer.scheduleAtFixedRate(() -> {
            for (Session s : sessions) {
                if (s.ready) s.send(HEAD, 12, 0xA8000002);
            }
        }, heartSeconds, heartSeconds, TimeUnit.SECONDS);
        daemon(this::acceptLoop, "ds-accept").start();
        return this;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public long getSessionCount() {
        return sessionCount.get();
    }

    public long getFrameCount() {
        return frameCount.get();
    }

    public long getAckCount() {
        return ackCount.get();
    }

    /** What each finished session received, in the order they ended. */
    public List<Received> getReceived() {
        return new ArrayList<>(received);
    }

    /** One finished session: counts, the first and last frame times (pts, microseconds) and the largest gap. */
    public static final class Received {
        public final int liveId;
        public final long iFrames, pFrames, audioFrames, acks, firstPts, lastPts, largestVideoGapUs;
        public final String end;

        Received(int liveId, long[] types, long acks, long firstPts, long lastPts, long largestVideoGapUs, String end) {
            this.liveId = liveId;
            this.iFrames = types[10];
            this.pFrames = types[9];
            this.audioFrames = types[8];
            this.acks = acks;
            this.firstPts = firstPts;
            this.lastPts = lastPts;
            this.largestVideoGapUs = largestVideoGapUs;
            this.end = end;
        }
    }

    /** Closes every open session (the app reconnects after its 10 s error pause). */
    public void dropSessions() {
        for (Session s : sessions) {
            s.dropped = true;
            s.close();
        }
    }

    @Override
    public void close() {
        closed = true;
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
        if (timer != null) timer.shutdownNow();
        dropSessions();
    }

    private void acceptLoop() {
        while (!closed) {
            try {
                Socket s = server.accept();
                Session session = new Session(s, (int) sessionCount.incrementAndGet());
                sessions.add(session);
                daemon(session, "ds-session-" + session.n).start();
            } catch (IOException e) {
                if (!closed) log("accept failed: " + e.getMessage());
            }
        }
    }

    private final class Session implements Runnable {
        final Socket socket;
        final int n;
        volatile boolean ready, dropped;
        int liveId;
        String requestTime = "";
        long bytes, acks, frames, minPts = Long.MAX_VALUE, maxPts = Long.MIN_VALUE, lastVideoPts = -1, largestGap;
        final long[] types = new long[256];
        OutputStream h264, aac;

        Session(Socket socket, int n) {
            this.socket = socket;
            this.n = n;
        }

        @Override
        public void run() {
            String end = "closed by the app";
            try {
                InputStream in = new BufferedInputStream(socket.getInputStream());
                ByteBuffer h = read(in, 8);
                int head = h.getInt(), len = h.getInt();
                if (head != HEAD || len < 46 || len > 4096) throw new IOException("bad request header, length " + len);
                ByteBuffer r = read(in, len - 8);
                int cmd = r.getInt();
                if (cmd != 0x8A000001) throw new IOException(String.format("expected request 0x8A000001, got 0x%08X", cmd));
                liveId = r.getInt();
                byte[] time = new byte[19];
                r.get(time);
                requestTime = new String(time, StandardCharsets.US_ASCII);
                r.get();
                r.get();
                int width = r.getShort(), height = r.getShort();
                r.get();
                byte[] tok = new byte[Math.max(0, Math.min(r.getInt(), r.remaining()))];
                r.get(tok);
                String got = new String(tok, StandardCharsets.UTF_8);
                int code = token == null || token.equals(got) ? 200 : 403;
                log("session " + n + ": LiveID " + liveId + ", first frame " + requestTime + ", " + width + "x" + height
                        + ", token " + (code == 200 ? "accepted" : "refused (" + got + ")") + " -> " + code);
                send(HEAD, 16, 0xA8000001, code);
                if (code != 200) return;
                ready = true;
                while (true) {
                    ByteBuffer fh = readOrEnd(in);
                    if (fh == null) break;
                    int type = fh.get() & 0xFF;
                    int plen = fh.getInt();
                    long pts = fh.getLong();
                    if (plen < 0 || plen > 1024 * 1024) throw new IOException("bad record length " + plen + ", type " + type);
                    ByteBuffer p = read(in, plen);
                    bytes += 13 + plen;
                    if (type == 21 && plen == 12) {
                        long pos = p.getLong();
                        int fileNum = p.getInt();
                        acks++;
                        ackCount.incrementAndGet();
                        send(HEAD, 28, 0xA8000021, 12, pos, fileNum);
                        continue;
                    }
                    types[type]++;
                    frames++;
                    frameCount.incrementAndGet();
                    if (type == 8 || type == 9 || type == 10) {
                        minPts = Math.min(minPts, pts);
                        maxPts = Math.max(maxPts, pts);
                        if (type != 8) {
                            if (lastVideoPts >= 0) largestGap = Math.max(largestGap, pts - lastVideoPts);
                            lastVideoPts = pts;
                        }
                        keep(type == 8, p.array());
                    }
                }
            } catch (IOException e) {
                end = dropped ? "dropped by the stand-in" : closed ? "stand-in closed" : e.getMessage();
            } finally {
                ready = false;
                sessions.remove(this);
                close();
                summary(end);
            }
        }

        private void keep(boolean audio, byte[] payload) throws IOException {
            if (audio && aac == null) aac = new FileOutputStream(new File(outDir, "session-" + n + ".aac"));
            if (!audio && h264 == null) h264 = new FileOutputStream(new File(outDir, "session-" + n + ".h264"));
            (audio ? aac : h264).write(payload);
        }

        private void summary(String end) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            String range = minPts > maxPts ? "no frames"
                    : f.format(new Date(minPts / 1000)) + " .. " + f.format(new Date(maxPts / 1000));
            String line = "session " + n + " LiveID " + liveId + " (" + requestTime + "): " + bytes + " bytes, "
                    + frames + " frames (I " + types[10] + ", P " + types[9] + ", audio " + types[8] + ", marks " + types[20]
                    + "), " + acks + " acks, " + range + ", largest video gap " + largestGap / 1000 + " ms; " + end;
            received.add(new Received(liveId, types, acks, minPts, maxPts, largestGap, end));
            log(line);
            try {
                Files.write(new File(outDir, "sessions.txt").toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                log("cannot write sessions.txt: " + e.getMessage());
            }
        }

        /** Writes ints, except that a long argument is written as a long. */
        synchronized void send(Object... fields) {
            ByteBuffer b = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
            for (Object o : fields) {
                if (o instanceof Long) b.putLong((Long) o);
                else b.putInt((Integer) o);
            }
            try {
                socket.getOutputStream().write(b.array(), 0, b.position());
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
                if (h264 != null) h264.close();
                if (aac != null) aac.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static ByteBuffer read(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        for (int off = 0; off < n; ) {
            int c = in.read(b, off, n - off);
            if (c < 0) throw new EOFException("connection closed after " + off + " of " + n + " bytes");
            off += c;
        }
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** A 13-byte record header, or null when the app closed the connection between records. */
    private static ByteBuffer readOrEnd(InputStream in) throws IOException {
        int first = in.read();
        if (first < 0) return null;
        ByteBuffer rest = read(in, 12);
        ByteBuffer b = ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) first).put(rest.array()).flip();
        return b;
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private static void log(String s) {
        System.out.println("[ds] " + new SimpleDateFormat("HH:mm:ss").format(new Date()) + " " + s);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("ds.port", 18082);
        StorageServerStub ds = new StorageServerStub().start(port);
        log("storage server stand-in on 127.0.0.1:" + ds.getPort() + ", out " + ds.outDir.getAbsolutePath()
                + (ds.token == null ? ", any token" : ", token " + ds.token));
        BufferedReader r = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = r.readLine()) != null && !line.trim().equals("quit")) {
            if (line.trim().equals("drop")) ds.dropSessions();
            else if (!line.isBlank()) log("commands: drop, quit");
        }
        if (line == null) Thread.sleep(Long.MAX_VALUE);
        ds.close();
    }
}
