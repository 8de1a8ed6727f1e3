package cn.com.zalrifen.qushangxue.attendance;

import android.view.View;

import org.junit.After;
import org.junit.Test;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.com.zalrifen.qushangxue.attendance.domain.MachineTypeDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.NewSetting;
import cn.com.zalrifen.qushangxue.attendance.service.UpDataFromInternet;
import stubs.hosts.GpsServerStub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J22: the car model sends the location stand-in's positions to the GPS server. */
public class GpsUploadTest extends AppTestBase {
    private static final String TOKEN = "gps-token-10001";
    private static final int HEAD = 0x87654321;
    private GpsServerStub gps;
    private ServerSocket peer;

    /** The sample terminal as a car (platform TypeID 3, machine type Z4) whose GPS server listens on port. */
    private MainActivity startCar(int port, double latitude, double longitude) throws IOException {
        editPlatformData("\"TypeID\": 1,", "\"TypeID\": 3, \"GPSServer\": {\"Host\": \"127.0.0.1\", \"Port\": " + port
                + ", \"Token\": \"" + TOKEN + "\"},");
        new UpDataFromInternet().saveObject(UpDataFromInternet.setting, new NewSetting("10001", "123456", "",
                false, new MachineTypeDomain(3), false, null, false, false, false, false, false, false, false, false, false));
        setPosition(latitude, longitude);
        return startApp();
    }

    private static void setPosition(double latitude, double longitude) {
        System.setProperty("location.latitude", String.valueOf(latitude));
        System.setProperty("location.longitude", String.valueOf(longitude));
    }

    private int startGps() throws IOException {
        System.setProperty("gps.out", Files.createTempDirectory("gps").toString());
        gps = new GpsServerStub(TOKEN).start(0);
        return gps.getPort();
    }

    @After
    public void stopGps() throws IOException {
        if (gps != null) {
            gps.close();
        }
        if (peer != null) {
            peer.close();
        }
        System.clearProperty("location.latitude");
        System.clearProperty("location.longitude");
    }

    private static byte[] ints(int... v) {
        ByteBuffer b = ByteBuffer.allocate(v.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int i : v) {
            b.putInt(i);
        }
        return b.array();
    }

    private static int intAt(byte[] frame, int offset) {
        return ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN).getInt(offset);
    }

    /** A GPS server that answers login and heart as the real one does and keeps each frame's bytes. */
    private List<byte[]> startRecordingPeer() throws IOException {
        List<byte[]> frames = new CopyOnWriteArrayList<>();
        peer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try (Socket s = peer.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                OutputStream out = s.getOutputStream();
                while (true) {
                    byte[] head = new byte[8];
                    in.readFully(head);
                    byte[] frame = Arrays.copyOf(head, intAt(head, 4));
                    in.readFully(frame, 8, frame.length - 8);
                    frames.add(frame);
                    if (intAt(frame, 8) == 0xBA000001) {
                        out.write(ints(HEAD, 16, 0xAB000001, 200));
                    } else if (intAt(frame, 8) == 0xBA000002) {
                        out.write(ints(HEAD, 12, 0xAB000002));
                    }
                }
            } catch (IOException ignored) {
            }
        }, "gps-peer");
        t.setDaemon(true);
        t.start();
        return frames;
    }

    private static byte[] frame(List<byte[]> frames, int cmd) {
        return frames.stream().filter(f -> intAt(f, 8) == cmd).findFirst().orElse(null);
    }

    @Test
    public void theCarsPositionReachesTheGpsServerAndTheIconShows() throws Exception {
        MainActivity app = startCar(startGps(), 22.546875, 114.0625);
        runUntil("a position at the GPS server", 60000, () -> !gps.getPositions().isEmpty());
        GpsServerStub.Position p = gps.getPositions().get(0);
        assertEquals(10001, p.deviceId);
        assertEquals(22546875, p.lat);
        assertEquals(114062500, p.lng);
        assertEquals(View.VISIBLE, app.iv_gps_main.getVisibility());
        runUntil("the GPS icon's state", 5000, () -> app.iv_gps_main.getDrawable().getLevel() != 0);
    }

    @Test
    public void aPositionIsSentAsLittleEndianSecondsAndMicrodegreesAfterTheLoginAndWithHearts() throws Exception {
        List<byte[]> frames = startRecordingPeer();
        long before = System.currentTimeMillis() / 1000;
        startCar(peer.getLocalPort(), -22.546875, -114.0625);
        runUntil("a position and a heart", 60000, () -> frame(frames, 0xBA000004) != null && frame(frames, 0xBA000002) != null);
        byte[] token = TOKEN.getBytes(StandardCharsets.UTF_8);
        ByteBuffer login = ByteBuffer.allocate(20 + token.length).put(ints(HEAD, 20 + token.length, 0xBA000001, 10001, token.length)).put(token);
        assertArrayEquals(login.array(), frames.get(0));
        byte[] position = frame(frames, 0xBA000004);
        int time = intAt(position, 12);
        assertTrue("time " + time, time >= before && time <= System.currentTimeMillis() / 1000);
        assertArrayEquals(ints(HEAD, 24, 0xBA000004, time, -114062500, -22546875), position);
        assertArrayEquals(ints(HEAD, 12, 0xBA000002), frame(frames, 0xBA000002));
    }

    @Test
    public void afterTheServerClosesTheCarLogsInAgainAfter20sAndSendsTheNextPosition() throws Exception {
        startCar(startGps(), 22.546875, 114.0625);
        runUntil("a position at the GPS server", 60000, () -> gps.getPositions().size() == 1);
        gps.closeSessions();
        long closed = System.currentTimeMillis();
        runUntil("a second login", 40000, () -> gps.getLogins() == 2);
        long after = System.currentTimeMillis() - closed;
        assertTrue("reconnected after " + after + " ms", after >= 18000);
        setPosition(22.5, 114.5);
        runUntil("the next position", 10000, () -> gps.getPositions().size() == 2);
        assertEquals(22500000, gps.getPositions().get(1).lat);
        assertEquals(114500000, gps.getPositions().get(1).lng);
    }
}
