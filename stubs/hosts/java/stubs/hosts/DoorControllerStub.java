/*
 * Stand-in for WeiGeng-style door controllers: the devices that menjin/MenJinControl_WeiGeng.java talks to with 64-byte
 * little-endian UDP packets on port 60000, and that report card swipes and heartbeats (cmd 0x20 records, parsed by
 * MenJinParseData_WeiGeng.ParseRealMonitor) to the app's report server (service/InitMenJinSetting.java).
 * Each controller has a serial number (its first digit is its door count, as MenJinDevDomain.getDoorNum reads it) and
 * its own loopback address, bound on port 60000. The broadcasts the app sends to 255.255.255.255 land on the address
 * of property menjin.broadcast.address (default 127.0.0.1, where the start and the tests point the app's broadcast); a listener there answers search
 * (0x94) for every controller and applies set-IP (0x96) to the controller whose serial it names.
 * Door openings (0x40) print a line and are appended to <doors.out>/<serial>-openings.txt (default target/doors-out).
 * Run: java stubs.hosts.DoorControllerStub [serial@ip[/mask/gateway] ...]   (default 223000001@127.0.0.3)
 * Stdin: "card <serial> <door> <cardnum> [in|out]", "list", "quit". Property doors.heartbeat: seconds (default 5).
 * Tests may also replay a stored record (sendCard with an index and time) and set a controller's clock.
 * Nothing is ever sent outside 127.0.0.0/8.
 */
package stubs.hosts;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DoorControllerStub {
    public static final int PORT = 60000;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Read at each use, so a test may choose its own (several JVMs on one machine cannot share one). */
    private static String broadcastIp() {
        return System.getProperty("menjin.broadcast.address", "127.0.0.1");
    }
    private static final File OUT_DIR = new File(System.getProperty("doors.out", "target/doors-out"));
    private static final int HEARTBEAT_SECONDS = Integer.getInteger("doors.heartbeat", 5);

    /** All controllers of this JVM, and the sockets they listen on, one per address. */
    private static final List<DoorControllerStub> CONTROLLERS = new ArrayList<>();
    private static final Map<String, Endpoint> ENDPOINTS = new HashMap<>();

    private final int serial;
    private final int doors;
    private String ip;
    private String mask;
    private String gateway;
    private String reportIp = "0.0.0.0";
    private int reportPort;
    private int reportSpan;
    private Duration clockOffset = Duration.ZERO;
    private final int[] doorCtlType;
    private final int[] doorOpenTime;
    private int recordIndex;
    private boolean warnedReport;
    private final List<Integer> openings = new ArrayList<>();
    private final ScheduledExecutorService timer;

    private DoorControllerStub(int serial, String ip, String mask, String gateway) {
        this.serial = serial;
        this.doors = Integer.parseInt(String.valueOf(serial).substring(0, 1));
        this.ip = ip;
        this.mask = mask;
        this.gateway = gateway;
        doorCtlType = new int[doors + 1];
        doorOpenTime = new int[doors + 1];
        for (int i = 1; i <= doors; i++) {
            doorCtlType[i] = 3;
            doorOpenTime[i] = 3;
        }
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "door-" + serial + "-heartbeat");
            t.setDaemon(true);
            return t;
        });
    }

    public static DoorControllerStub start(long serial, String ip) throws IOException {
        String[] p = ip.split("\\.");
        return start(serial, ip, "255.255.255.0", p[0] + "." + p[1] + "." + p[2] + ".1");
    }

    /** Starts a controller listening on ip:60000 (ip must be in 127.0.0.0/8) with the given mask and gateway. */
    public static DoorControllerStub start(long serial, String ip, String mask, String gateway) throws IOException {
        if (!isLoopback(ip)) throw new IllegalArgumentException("not a loopback address: " + ip);
        if (serial < 1 || serial > Integer.MAX_VALUE || String.valueOf(serial).charAt(0) == '0')
            throw new IllegalArgumentException("bad serial: " + serial);
        DoorControllerStub c = new DoorControllerStub((int) serial, ip, mask, gateway);
        synchronized (DoorControllerStub.class) {
            for (DoorControllerStub o : CONTROLLERS)
                if (o.serial == c.serial) throw new IllegalArgumentException("serial in use: " + serial);
            endpoint(ip);
            CONTROLLERS.add(c);
            try {
                endpoint(broadcastIp());
            } catch (IOException e) {
                log("cannot listen for broadcasts on " + broadcastIp() + ":" + PORT + ": " + e.getMessage());
            }
        }
        c.timer.scheduleAtFixedRate(c::heartbeat, HEARTBEAT_SECONDS, HEARTBEAT_SECONDS, TimeUnit.SECONDS);
        log("controller " + serial + " (" + c.doors + " doors) at " + ip + ":" + PORT);
        return c;
    }

    /** Sends a card record (type 1, direction in) for the door; returns its record index. */
    public int sendCard(int door, long card) {
        return sendCard(door, card, true);
    }

    /** Sends a card record; direction byte 0 = in (default direction), 1 = out, as CheckInfoMenJin.doorDir says. */
    public synchronized int sendCard(int door, long card, boolean in) {
        recordIndex++;
        boolean sent = sendRecord(1, door, in ? 0 : 1, card);
        log("controller " + serial + " card " + card + " door " + door + (in ? " in" : " out") + " record " + recordIndex
                + (sent ? " -> " + reportIp + ":" + reportPort : " not sent (no loopback report server set)"));
        return recordIndex;
    }

    /** Sends a card record from the controller's memory: the given record index and swipe time (the clock stays). */
    public synchronized void sendCard(int door, long card, int index, LocalDateTime time) {
        recordIndex = Math.max(recordIndex, index);
        boolean sent = sendRecord(1, door, 0, card, index, time);
        log("controller " + serial + " card " + card + " door " + door + " record " + index + " of " + TIME.format(time)
                + (sent ? " -> " + reportIp + ":" + reportPort : " not sent (no loopback report server set)"));
    }

    /** Sends one status record (type 0) at once; the timer does this every doors.heartbeat seconds. */
    public synchronized void heartbeat() {
        sendRecord(0, 0, 0, 0);
    }

    /** Sets the controller's clock, as its keypad would (0x30 sets it too). */
    public synchronized void setClock(LocalDateTime t) {
        clockOffset = Duration.between(LocalDateTime.now(), t);
        log("controller " + serial + " clock set to " + TIME.format(t));
    }

    /** Door numbers opened by the app (0x40), in order. */
    public synchronized List<Integer> openings() {
        return new ArrayList<>(openings);
    }

    public synchronized String ip() {
        return ip;
    }

    /** "ip:port" of the report server the app set (0.0.0.0:0 before). */
    public synchronized String reportServer() {
        return reportIp + ":" + reportPort;
    }

    public synchronized LocalDateTime clock() {
        return LocalDateTime.now().plus(clockOffset);
    }

    /** {control type, open seconds} of a door as set by 0x80. */
    public synchronized int[] doorSetting(int door) {
        return new int[] {doorCtlType[door], doorOpenTime[door]};
    }

    public void close() {
        timer.shutdownNow();
        synchronized (DoorControllerStub.class) {
            CONTROLLERS.remove(this);
            dropUnused();
        }
    }

    public static synchronized void closeAll() {
        for (DoorControllerStub c : all()) c.close();
    }

    // ---- packets ----

    /** Sends one 0x20 record with the current record index; false when there is no report server to send to. */
    private boolean sendRecord(int type, int door, int dir, long card) {
        return sendRecord(type, door, dir, card, recordIndex, clock());
    }

    private boolean sendRecord(int type, int door, int dir, long card, int index, LocalDateTime recordTime) {
        if (reportPort == 0) return false;
        if (!isLoopback(reportIp)) {
            if (!warnedReport) log("controller " + serial + ": report server " + reportIp + " is not loopback, not sending");
            warnedReport = true;
            return false;
        }
        LocalDateTime t = clock();
        ByteBuffer b = header(0x20);
        b.putInt(index);
        b.put((byte) type);
        b.put((byte) 1);
        b.put((byte) door);
        b.put((byte) dir);
        b.putInt((int) card);
        putTime(b, recordTime);                         // 20-26 record time
        b.position(37);
        b.put(bcd(t.getHour())).put(bcd(t.getMinute())).put(bcd(t.getSecond()));
        b.position(51);
        b.put(bcd(t.getYear() % 100)).put(bcd(t.getMonthValue())).put(bcd(t.getDayOfMonth()));
        try {
            Endpoint e = ENDPOINTS.get(ip);
            if (e == null) return false;
            e.send(b.array(), new InetSocketAddress(reportIp, reportPort));
            return true;
        } catch (IOException ex) {
            log("controller " + serial + ": send to report server failed: " + ex.getMessage());
            return false;
        }
    }

    private ByteBuffer header(int cmd) {
        ByteBuffer b = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 0x19).put((byte) cmd).putShort((short) 0).putInt(serial);
        return b;
    }

    private static void putTime(ByteBuffer b, LocalDateTime t) {
        b.put(bcd(t.getYear() / 100)).put(bcd(t.getYear() % 100)).put(bcd(t.getMonthValue())).put(bcd(t.getDayOfMonth()))
                .put(bcd(t.getHour())).put(bcd(t.getMinute())).put(bcd(t.getSecond()));
    }

    private static byte bcd(int v) {
        return (byte) ((v / 10) * 16 + v % 10);
    }

    private static int dec(byte b) {
        return ((b >> 4) & 0x0F) * 10 + (b & 0x0F);
    }

    private static String ipOf(ByteBuffer b) {
        return (b.get() & 0xFF) + "." + (b.get() & 0xFF) + "." + (b.get() & 0xFF) + "." + (b.get() & 0xFF);
    }

    private static void putIp(ByteBuffer b, String ip) {
        for (String s : ip.split("\\.")) b.put((byte) Integer.parseInt(s));
    }

    private byte[] searchReply() {
        ByteBuffer b = header(0x94);
        putIp(b, ip);
        putIp(b, mask);
        putIp(b, gateway);
        b.put((byte) 0x00).put((byte) 0x57).putInt(Integer.reverseBytes(serial));   // MAC 00:57:<serial>
        b.put((byte) 0x06).put((byte) 0x52);                                         // version 0652 (BCD)
        return b.array();
    }

    /** Handles a command addressed to this controller; returns the 64-byte reply or null. */
    private synchronized byte[] handle(int cmd, ByteBuffer in) {
        ByteBuffer out = header(cmd);
        switch (cmd) {
            case 0x40: {
                int door = in.get(8) & 0xFF;
                boolean ok = door >= 1 && door <= doors;
                if (ok) opened(door);
                else log("controller " + serial + ": open of unknown door " + door);
                out.put((byte) (ok ? 1 : 0));
                return out.array();
            }
            case 0x30: {
                in.position(8);
                int[] v = new int[7];
                for (int i = 0; i < 7; i++) v[i] = dec(in.get());
                try {
                    LocalDateTime t = LocalDateTime.of(v[0] * 100 + v[1], v[2], v[3], v[4], v[5], v[6]);
                    clockOffset = Duration.between(LocalDateTime.now(), t);
                    log("controller " + serial + " clock set to " + TIME.format(t));
                } catch (RuntimeException e) {
                    log("controller " + serial + ": bad clock value");
                }
                putTime(out, clock());
                return out.array();
            }
            case 0x32:
                putTime(out, clock());
                return out.array();
            case 0x80:
            case 0x82: {
                int door = in.get(8) & 0xFF;
                if (door < 1 || door > doors) {
                    out.put((byte) 0xFF);
                    return out.array();
                }
                if (cmd == 0x80) {
                    doorCtlType[door] = in.get(9) & 0xFF;
                    doorOpenTime[door] = in.get(10) & 0xFF;
                    log("controller " + serial + " door " + door + " control type " + doorCtlType[door] + ", open "
                            + doorOpenTime[door] + " s");
                }
                out.put((byte) door).put((byte) doorCtlType[door]).put((byte) doorOpenTime[door]);
                return out.array();
            }
            case 0x90:
                in.position(8);
                reportIp = ipOf(in);
                reportPort = in.getShort() & 0xFFFF;
                reportSpan = in.get();
                warnedReport = false;
                log("controller " + serial + " report server " + reportIp + ":" + reportPort + " span " + reportSpan);
                out.put((byte) 1);
                return out.array();
            case 0x92:
                putIp(out, reportIp);
                out.putShort((short) reportPort).put((byte) reportSpan);
                return out.array();
            case 0x94:
                return searchReply();
            default:
                log("controller " + serial + ": unknown command 0x" + Integer.toHexString(cmd));
                return null;
        }
    }

    private void opened(int door) {
        openings.add(door);
        String line = TIME.format(LocalDateTime.now()) + " controller " + serial + " door " + door + " opened";
        log(line);
        OUT_DIR.mkdirs();
        try (Writer w = new FileWriter(new File(OUT_DIR, serial + "-openings.txt"), true)) {
            w.write(line + "\n");
        } catch (IOException e) {
            log("cannot write " + OUT_DIR + ": " + e.getMessage());
        }
    }

    /** 0x96: new address, mask and gateway; moves this controller's socket when the address is loopback. */
    private void setIp(ByteBuffer in) {
        in.position(8);
        String nip = ipOf(in);
        String nmask = ipOf(in);
        String ngw = ipOf(in);
        if (in.getInt() != 0x55AAAA55) {
            log("controller " + serial + ": set IP without marker, ignored");
            return;
        }
        synchronized (DoorControllerStub.class) {
            synchronized (this) {
                if (!nip.equals(ip)) {
                    if (!isLoopback(nip)) {
                        log("controller " + serial + ": set IP " + nip + " ignored (not loopback)");
                        return;
                    }
                    try {
                        endpoint(nip);
                    } catch (IOException e) {
                        log("controller " + serial + ": cannot listen on " + nip + ":" + PORT + ": " + e.getMessage());
                        return;
                    }
                    ip = nip;
                }
                mask = nmask;
                gateway = ngw;
                log("controller " + serial + " IP set to " + ip + " mask " + mask + " gateway " + gateway);
            }
            dropUnused();
        }
    }

    // ---- sockets ----

    private static boolean isLoopback(String ip) {
        return ip != null && ip.matches("127\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
    }

    private static Endpoint endpoint(String ip) throws IOException {
        Endpoint e = ENDPOINTS.get(ip);
        if (e == null) {
            e = new Endpoint(ip);
            ENDPOINTS.put(ip, e);
        }
        return e;
    }

    private static void dropUnused() {
        ENDPOINTS.values().removeIf(e -> {
            boolean used = e.ip.equals(broadcastIp()) && !CONTROLLERS.isEmpty();
            for (DoorControllerStub c : CONTROLLERS) used |= c.ip().equals(e.ip);
            if (!used) e.socket.close();
            return !used;
        });
    }

    private static synchronized List<DoorControllerStub> all() {
        return new ArrayList<>(CONTROLLERS);
    }

    /** Controllers bound at ip; all of them when ip is the broadcast address. */
    private static synchronized List<DoorControllerStub> at(String ip) {
        List<DoorControllerStub> r = new ArrayList<>();
        for (DoorControllerStub c : CONTROLLERS)
            if (ip.equals(broadcastIp()) || c.ip().equals(ip)) r.add(c);
        return r;
    }

    /** One UDP socket on ip:60000 with a thread answering what arrives there. */
    private static final class Endpoint {
        final String ip;
        final DatagramSocket socket;

        Endpoint(String ip) throws IOException {
            this.ip = ip;
            socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(ip), PORT));
            Thread t = new Thread(this::run, "door-endpoint-" + ip);
            t.setDaemon(true);
            t.start();
        }

        void send(byte[] data, SocketAddress to) throws IOException {
            socket.send(new DatagramPacket(data, data.length, to));
        }

        void run() {
            byte[] buf = new byte[1024];
            while (!socket.isClosed()) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(p);
                } catch (IOException e) {
                    return;
                }
                if (p.getLength() < 9 || (buf[0] != 0x19 && buf[0] != 0x17)) continue;
                byte[] data = new byte[Math.max(p.getLength(), 64)];
                System.arraycopy(buf, 0, data, 0, p.getLength());
                ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                int cmd = in.get(1) & 0xFF;
                int target = in.getInt(4);
                boolean any = false;
                for (DoorControllerStub c : at(ip)) {
                    boolean everyone = ip.equals(broadcastIp()) && !ip.equals(c.ip());
                    // search and set-IP may come as broadcasts; everything else must name the serial
                    if (everyone && cmd != 0x94 && cmd != 0x96) continue;
                    if (target != c.serial && !(cmd == 0x94 && target == 0)) continue;
                    any = true;
                    if (cmd == 0x96) {
                        c.setIp(in);
                        continue;
                    }
                    byte[] reply = c.handle(cmd, in);
                    if (reply != null && isLoopback(p.getAddress().getHostAddress())) {
                        try {
                            send(reply, p.getSocketAddress());
                        } catch (IOException e) {
                            log("reply failed: " + e.getMessage());
                        }
                    }
                }
                if (!any) log("at " + ip + ": command 0x" + Integer.toHexString(cmd) + " for unknown serial " + target);
            }
        }
    }

    // ---- stand-alone use ----

    private static void log(String s) {
        System.out.println("[doors] " + s);
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) args = new String[] {"223000001@127.0.0.3"};
        for (String a : args) {
            String[] sp = a.split("@");
            String[] addr = sp[1].split("/");
            if (addr.length == 3) start(Long.parseLong(sp[0]), addr[0], addr[1], addr[2]);
            else start(Long.parseLong(sp[0]), addr[0]);
        }
        log("commands: card <serial> <door> <cardnum> [in|out] | list | quit");
        BufferedReader r = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = r.readLine()) != null) {
            String[] w = line.trim().split("\\s+");
            try {
                if (w[0].equals("card") && w.length >= 4) {
                    DoorControllerStub c = find(Integer.parseInt(w[1]));
                    if (c == null) log("no controller " + w[1]);
                    else c.sendCard(Integer.parseInt(w[2]), Long.parseLong(w[3]), w.length < 5 || !w[4].equals("out"));
                } else if (w[0].equals("list")) {
                    for (DoorControllerStub c : all())
                        log(c.serial + " at " + c.ip() + " report " + c.reportServer() + " clock " + TIME.format(c.clock())
                                + " records " + c.recordIndex + " openings " + c.openings());
                } else if (w[0].equals("quit")) {
                    break;
                } else if (!w[0].isEmpty()) {
                    log("unknown command: " + line);
                }
            } catch (RuntimeException e) {
                log("error: " + e);
            }
        }
        closeAll();
    }

    private static DoorControllerStub find(int serial) {
        for (DoorControllerStub c : all()) if (c.serial == serial) return c;
        return null;
    }
}
