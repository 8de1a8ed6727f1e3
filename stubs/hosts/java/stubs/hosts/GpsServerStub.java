/*
 * Stand-in for the GPS server that the app's BDGPSLocaSend (att/service/BDGPSLocaSend.java) sends the car machine's
 * positions to; the app gets Host/Port/token from "GPSServer" in the roster reply of the platform (stand-in).
 * TCP, little-endian frames int 0x87654321, int frame length, int cmd, body, as BDGPSLocaSend writes them:
 *   login    0xBA000001 {int deviceID (ICID), int n, n token bytes}  -> 0x87654321, 16, 0xAB000001, 200 (401 + close
 *            when the token differs from the one given at start)
 *   heart    0xBA000002 {}                                           -> 0x87654321, 12, 0xAB000002
 *   position 0xBA000004 {int unix seconds, int lng*10^6, int lat*10^6} -> no answer (the app closes on anything else)
 * Positions received are printed and appended to <gps.out>/positions.txt.
 * Properties: gps.port (18083), gps.token (gps-token-10001), gps.out (target/gps-out).
 * Alone: java stubs.hosts.GpsServerStub [port]; stdin "drop" closes the open sessions, "quit" ends.
 * API: new GpsServerStub(token).start(port), getPort(), getPositions(), getLogins(), closeSessions(), close().
 */
package stubs.hosts;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class GpsServerStub implements Closeable {
    private static final int HEAD = 0x87654321;

    /** One position as the app sent it. */
    public static final class Position {
        public final int deviceId;
        public final long unixSeconds;
        public final int lng, lat;

        Position(int deviceId, long unixSeconds, int lng, int lat) {
            this.deviceId = deviceId;
            this.unixSeconds = unixSeconds;
            this.lng = lng;
            this.lat = lat;
        }

        public double longitude() {
            return lng / 1e6;
        }

        public double latitude() {
            return lat / 1e6;
        }

        @Override
        public String toString() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(unixSeconds * 1000)) + " device "
                    + deviceId + " lng " + String.format("%.6f", longitude()) + " lat " + String.format("%.6f", latitude());
        }
    }

    private final String token;
    private final File outDir = new File(System.getProperty("gps.out", "target/gps-out"));
    private final Set<Socket> sessions = ConcurrentHashMap.newKeySet();
    private final List<Position> positions = new CopyOnWriteArrayList<>();
    private final AtomicInteger logins = new AtomicInteger();
    private ServerSocket server;
    private volatile boolean closed;

    public GpsServerStub(String token) {
        this.token = token;
    }

    public GpsServerStub start(int port) {
        try {
            server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        outDir.mkdirs();
        Thread t = new Thread(this::acceptLoop, "gps-accept");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public List<Position> getPositions() {
        return new ArrayList<>(positions);
    }

    /** Number of accepted logins. */
    public int getLogins() {
        return logins.get();
    }

    /** Closes the open sessions; the app reconnects after about 20 s. */
    public void closeSessions() {
        for (Socket s : sessions) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void close() {
        closed = true;
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
        closeSessions();
    }

    private void acceptLoop() {
        while (!closed) {
            try {
                Socket s = server.accept();
                sessions.add(s);
                Thread t = new Thread(() -> session(s), "gps-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!closed) log("accept failed: " + e.getMessage());
            }
        }
    }

    private void session(Socket s) {
        int deviceId = -1;
        String end = "closed by the app";
        try (Socket socket = s) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            while (true) {
                int first = in.read();
                if (first < 0) break;
                ByteBuffer h = read(in, 7, first);
                int head = h.getInt(), len = h.getInt();
                if (head != HEAD || len < 12 || len > 1024) throw new IOException("bad frame header, length " + len);
                ByteBuffer b = read(in, len - 8, -1);
                int cmd = b.getInt();
                if (cmd == 0xBA000001) {
                    int id = b.getInt();
                    byte[] tok = new byte[Math.max(0, Math.min(b.getInt(), b.remaining()))];
                    b.get(tok);
                    String got = new String(tok, StandardCharsets.UTF_8);
                    boolean ok = token.equals(got);
                    log("login device " + id + ", token " + (ok ? "accepted" : "refused (" + got + ")"));
                    send(socket, HEAD, 16, 0xAB000001, ok ? 200 : 401);
                    if (!ok) {
                        end = "token refused";
                        break;
                    }
                    deviceId = id;
                    logins.incrementAndGet();
                } else if (deviceId < 0) {
                    throw new IOException(String.format("command 0x%08X before login", cmd));
                } else if (cmd == 0xBA000002) {
                    send(socket, HEAD, 12, 0xAB000002);
                } else if (cmd == 0xBA000004) {
                    Position p = new Position(deviceId, b.getInt() & 0xFFFFFFFFL, b.getInt(), b.getInt());
                    positions.add(p);
                    log("position " + p);
                    Files.write(new File(outDir, "positions.txt").toPath(), (p + "\n").getBytes(StandardCharsets.UTF_8),
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                } else {
                    throw new IOException(String.format("unknown command 0x%08X", cmd));
                }
            }
        } catch (IOException e) {
            end = closed ? "stand-in closed" : e.getMessage();
        } finally {
            sessions.remove(s);
        }
        log("session of device " + deviceId + " ended: " + end);
    }

    private static void send(Socket s, int... ints) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(ints.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int i : ints) b.putInt(i);
        s.getOutputStream().write(b.array());
    }

    /** Reads n bytes, after the byte {@code first} when it is not -1. */
    private static ByteBuffer read(InputStream in, int n, int first) throws IOException {
        int pre = first < 0 ? 0 : 1;
        byte[] b = new byte[n + pre];
        if (pre == 1) b[0] = (byte) first;
        for (int off = pre; off < b.length; ) {
            int c = in.read(b, off, b.length - off);
            if (c < 0) throw new EOFException("connection closed inside a frame");
            off += c;
        }
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static void log(String s) {
        System.out.println("[gps] " + new SimpleDateFormat("HH:mm:ss").format(new Date()) + " " + s);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("gps.port", 18083);
        GpsServerStub gps = new GpsServerStub(System.getProperty("gps.token", "gps-token-10001")).start(port);
        log("GPS server stand-in on 127.0.0.1:" + gps.getPort() + ", token " + gps.token + ", out "
                + gps.outDir.getAbsolutePath());
        BufferedReader r = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = r.readLine()) != null && !line.trim().equals("quit")) {
            if (line.trim().equals("drop")) gps.closeSessions();
            else if (!line.isBlank()) log("commands: drop, quit");
        }
        if (line == null) Thread.sleep(Long.MAX_VALUE);
        gps.close();
    }
}
