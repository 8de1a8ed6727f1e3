/*
 * Stand-in for the long-range RFID readers that the app listens for on RFIDConfig.port:
 * - HK (HaiKang) readers: UDP datagrams of 18 bytes (menjin/RFIDUtils.parseRealMonitor): 0x7B, short frame number,
 *   type, length 11, 3+3 card bytes, 4 unused, reader index, sum checksum, 0x7D. The card is the app's 14-digit number:
 *   the first 6 digits and the last 8 digits, each sent as a 3-byte big-endian value.
 * - ZK (ZhongKe) readers: TCP clients of menjin/zk/OpenRFIDService_ZK (frames 0x5A, cmd, short length, data, XOR
 *   checksum, 0xCA, parsed by RFIDZKXLUtils). Each reader connects, registers (0xA4, answered by 0xA3 with the app's
 *   time), sends a heart (0xA2, echoed) every rfid.heartbeat seconds (default 10) and sends reads as 0xA6 location
 *   frames (one 29-byte card record; acknowledged by 0xA6 with the batch byte). The card is 10 hex digits (5 bytes).
 * The app knows a reader by its source address: reader n sends from 127.0.1.n (or give a 127.x.x.x address itself);
 * that address must be in the app's RFID reader list. The reader index byte (HK) is n, or the address's last octet.
 * Run: java stubs.hosts.RfidReaderStub [type=HK|ZK] [host=127.0.0.1] [port=60010]  (or -Drfid.type/-Drfid.host/-Drfid.port)
 * Stdin: "read <reader> <card> [signal]" (signal only used by ZK, default 40), "quit". Everything seen goes to stdout.
 */
package stubs.hosts;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RfidReaderStub {
    private final boolean zk;
    private final InetSocketAddress app;
    private final int heartSeconds = Integer.getInteger("rfid.heartbeat", 10);
    private final Map<String, DatagramSocket> udp = new HashMap<>();
    private final Map<String, ZkLink> tcp = new HashMap<>();
    private final List<String> events = new ArrayList<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "rfid-stub-heart");
        t.setDaemon(true);
        return t;
    });
    private short frameNo;
    private byte batch;

    /** type "HK" or "ZK"; host must be a 127.x.x.x address. */
    public static RfidReaderStub start(String type, String host, int port) {
        if (!isLoopback(host)) throw new IllegalArgumentException("not a loopback address: " + host);
        if (!type.equalsIgnoreCase("HK") && !type.equalsIgnoreCase("ZK")) throw new IllegalArgumentException("type HK|ZK");
        return new RfidReaderStub(type.equalsIgnoreCase("ZK"), new InetSocketAddress(host, port));
    }

    private RfidReaderStub(boolean zk, InetSocketAddress app) {
        this.zk = zk;
        this.app = app;
        if (zk) timer.scheduleAtFixedRate(this::hearts, heartSeconds, heartSeconds, TimeUnit.SECONDS);
        log((zk ? "ZK" : "HK") + " readers sending to " + app.getHostString() + ":" + app.getPort());
    }

    /** Reader n (1..254) is 127.0.1.n; a reader may also be named by its 127.x.x.x address. */
    public static String readerAddress(String reader) {
        String ip = reader.contains(".") ? reader : "127.0.1." + Integer.parseInt(reader);
        if (!isLoopback(ip)) throw new IllegalArgumentException("reader address not loopback: " + ip);
        return ip;
    }

    public void read(int reader, String card) throws IOException {
        read(String.valueOf(reader), card, 40);
    }

    public void read(int reader, String card, int signal) throws IOException {
        read(String.valueOf(reader), card, signal);
    }

    /** One read of card by reader (number or address); signal is the ZK signal strength (0..255). */
    public synchronized void read(String reader, String card, int signal) throws IOException {
        String ip = readerAddress(reader);
        int index = Integer.parseInt(ip.substring(ip.lastIndexOf('.') + 1));
        if (zk) {
            if (!card.matches("[0-9a-fA-F]{10}")) throw new IllegalArgumentException("ZK card must be 10 hex digits");
            ZkLink l = link(ip);
            l.send(0xA6, cardData(card, signal));
            log("reader " + ip + " read " + card.toLowerCase() + " signal " + signal + " (batch " + (batch & 0xFF) + ")");
        } else {
            if (!card.matches("\\d{14}") || Integer.parseInt(card.substring(6)) > 0xFFFFFF)
                throw new IllegalArgumentException("HK card must be 14 digits, the last 8 at most 16777215");
            byte[] f = hkFrame(Integer.parseInt(card.substring(0, 6)), Integer.parseInt(card.substring(6)), index);
            DatagramSocket s = udp.get(ip);
            if (s == null) {
                s = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(ip), 0));
                udp.put(ip, s);
            }
            s.send(new DatagramPacket(f, f.length, app));
            log("reader " + ip + " read " + card + " (frame " + frameNo + ", index " + index + ")");
        }
    }

    /** Lines printed so far (what a user sees on stdout). */
    public List<String> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public synchronized void close() {
        timer.shutdownNow();
        for (DatagramSocket s : udp.values()) s.close();
        for (ZkLink l : tcp.values()) l.close();
        udp.clear();
        tcp.clear();
    }

    // ---- HK ----

    private byte[] hkFrame(int high, int low, int index) {
        ByteBuffer b = ByteBuffer.allocate(18);
        b.put((byte) 0x7B).putShort(++frameNo).put((byte) 1).put((byte) 11);
        b.put((byte) (high >> 16)).put((byte) (high >> 8)).put((byte) high);
        b.put((byte) (low >> 16)).put((byte) (low >> 8)).put((byte) low);
        b.putInt(0).put((byte) index);
        int sum = 0;
        for (int i = 0; i < 16; i++) sum += b.get(i);
        b.put((byte) sum).put((byte) 0x7D);
        return b.array();
    }

    // ---- ZK ----

    private byte[] cardData(String card, int signal) {
        LocalDateTime t = LocalDateTime.now();
        ByteBuffer b = ByteBuffer.allocate(1 + 29);
        b.put(++batch);
        b.put((byte) signal).put((byte) 0).put((byte) 1);
        for (int i = 0; i < 10; i += 2) b.put((byte) Integer.parseInt(card.substring(i, i + 2), 16));
        b.putShort((short) t.getYear()).put((byte) t.getMonthValue()).put((byte) t.getDayOfMonth())
                .put((byte) t.getHour()).put((byte) t.getMinute()).put((byte) t.getSecond());
        b.put((byte) 0);                      // flag 0: 13-byte tail of numbers, all 0
        return b.array();
    }

    private static byte[] frame(int cmd, byte[] data) {
        ByteBuffer b = ByteBuffer.allocate(data.length + 6);
        b.put((byte) 0x5A).put((byte) cmd).putShort((short) data.length).put(data);
        byte x = (byte) cmd;
        x ^= (byte) data.length;
        x ^= (byte) (data.length >> 8);
        for (byte d : data) x ^= d;
        b.put(x).put((byte) 0xCA);
        return b.array();
    }

    private ZkLink link(String ip) throws IOException {
        ZkLink l = tcp.get(ip);
        if (l == null || l.closed) {
            l = new ZkLink(ip);
            tcp.put(ip, l);
        }
        return l;
    }

    private synchronized void hearts() {
        for (ZkLink l : tcp.values()) {
            if (l.closed) continue;
            byte[] id = l.identity.getBytes(StandardCharsets.US_ASCII);
            byte[] d = new byte[id.length + 1];
            d[0] = ++l.heartNo;
            System.arraycopy(id, 0, d, 1, id.length);
            l.heart = d;
            try {
                l.send(0xA2, d);
            } catch (IOException e) {
                log("reader " + l.ip + " heart failed: " + e.getMessage());
            }
        }
    }

    /** One reader's TCP connection to the app, with a thread printing what the app answers. */
    private final class ZkLink {
        final String ip;
        final String identity;
        final Socket socket;
        volatile boolean closed;
        byte heartNo;
        volatile byte[] heart;

        ZkLink(String ip) throws IOException {
            this.ip = ip;
            this.identity = "ZK-" + ip;
            socket = new Socket();
            socket.bind(new InetSocketAddress(InetAddress.getByName(ip), 0));
            socket.connect(app, 3000);
            log("reader " + ip + " connected, registering as " + identity);
            Thread t = new Thread(this::run, "rfid-stub-" + ip);
            t.setDaemon(true);
            t.start();
            send(0xA4, identity.getBytes(StandardCharsets.US_ASCII));
        }

        void send(int cmd, byte[] data) throws IOException {
            OutputStream o = socket.getOutputStream();
            o.write(frame(cmd, data));
            o.flush();
        }

        void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    if (in.readUnsignedByte() != 0x5A) {
                        log("reader " + ip + ": bad frame start from app");
                        continue;
                    }
                    int cmd = in.readUnsignedByte();
                    int len = in.readUnsignedShort();
                    byte[] d = new byte[len];
                    in.readFully(d);
                    int sum = in.readByte();
                    int end = in.readUnsignedByte();
                    byte x = (byte) (cmd ^ len ^ (len >> 8));
                    for (byte b : d) x ^= b;
                    String bad = (x != (byte) sum ? " (bad checksum)" : "") + (end != 0xCA ? " (bad end byte)" : "");
                    if (cmd == 0xA3 && len >= 7) {
                        log(String.format("reader %s registered, app time %04d-%02d-%02d %02d:%02d:%02d%s", ip,
                                ((d[0] & 0xFF) << 8) | (d[1] & 0xFF), d[2], d[3], d[4], d[5], d[6], bad));
                    } else if (cmd == 0xA2 && len >= 1) {
                        log("reader " + ip + " heart " + (d[0] & 0xFF) + " answered"
                                + (Arrays.equals(d, heart) ? "" : " (echo differs from the heart sent)") + bad);
                    } else if (cmd == 0xA6 && len >= 1) {
                        log("reader " + ip + " batch " + (d[0] & 0xFF) + " acknowledged" + bad);
                    } else {
                        log("reader " + ip + " got cmd 0x" + Integer.toHexString(cmd) + " length " + len + bad);
                    }
                }
            } catch (IOException e) {
                if (!closed) log("reader " + ip + " connection closed by the app");
                closed = true;
            }
        }

        void close() {
            closed = true;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---- stand-alone use ----

    private static boolean isLoopback(String ip) {
        return ip != null && ip.matches("127\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
    }

    private void log(String s) {
        synchronized (events) {
            events.add(s);
        }
        System.out.println("[rfid] " + s);
    }

    public static void main(String[] args) throws Exception {
        String type = System.getProperty("rfid.type", "HK");
        String host = System.getProperty("rfid.host", "127.0.0.1");
        int port = Integer.getInteger("rfid.port", 60010);
        for (String a : args) {
            String[] kv = a.split("=", 2);
            if (kv.length != 2) continue;
            if (kv[0].equals("type")) type = kv[1];
            else if (kv[0].equals("host")) host = kv[1];
            else if (kv[0].equals("port")) port = Integer.parseInt(kv[1]);
        }
        RfidReaderStub stub = start(type, host, port);
        stub.log("commands: read <reader> <card> [signal] | quit");
        BufferedReader r = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = r.readLine()) != null) {
            String[] w = line.trim().split("\\s+");
            try {
                if (w[0].equals("read") && w.length >= 3) {
                    stub.read(w[1], w[2], w.length > 3 ? Integer.parseInt(w[3]) : 40);
                } else if (w[0].equals("quit")) {
                    break;
                } else if (!w[0].isEmpty()) {
                    stub.log("unknown command: " + line);
                }
            } catch (IOException | RuntimeException e) {
                stub.log("error: " + e);
            }
        }
        stub.close();
    }
}
