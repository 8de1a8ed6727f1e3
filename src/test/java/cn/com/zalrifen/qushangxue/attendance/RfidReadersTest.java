package cn.com.zalrifen.qushangxue.attendance;

import android.widget.ListView;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import cn.com.zalrifen.qushangxue.attendance.domain.MachineTypeDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.NewSetting;
import cn.com.zalrifen.qushangxue.attendance.domain.RFIDConfig;
import cn.com.zalrifen.qushangxue.attendance.domain.RFIDDevDomain;
import cn.com.zalrifen.qushangxue.attendance.greendao.DataBaseTools;
import cn.com.zalrifen.qushangxue.attendance.service.UpDataFromInternet;
import stubs.hosts.RfidReaderStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * RFID attendance from the start (message 14, RFIDRouter) against reader stand-ins on 127.0.13.x: HK readers over
 * UDP and ZK readers over TCP, their reads paired into in and out or de-duplicated, and queued as check-ins that
 * reach the platform stand-in with their direction (AccessDoorType 1 in, 2 out, 3 none).
 */
public class RfidReadersTest extends SettingsTestBase {
    static final int PORT = 61113;
    static final String R1 = "127.0.13.1", R2 = "127.0.13.2", OTHER = "127.0.13.99";
    /** The sample's RFID cards (张小明, 李小红) and, for ZK readers, its IC cards (10 hex digits). */
    static final String HK_CARD = "20000100000001", HK_CARD2 = "20000100000002";
    static final String ZK_CARD = "2000000001", ZK_CARD2 = "2000000002";
    private RfidReaderStub readers;

    @After
    public void closeReaders() {
        if (readers != null) {
            readers.close();
        }
        // the next test's device has no pending records (the app keeps its database open across tests)
        MyApplication.machine.getNoSendCheck().clear();
        DataBaseTools.Companion.saveNoSendCheckInfo(new LinkedBlockingQueue<>());
    }

    /**
     * RFID attendance on (the platform's IsOpenRFID and card maker, the expert setting) and what the RFID screen
     * saves: rfidConfig (port, pairing 1 minute, the upload interval, direction detection, the signal limit) and
     * rfidDevs (R1 number 1, R2 number 2, and 127.0.13.3 to 127.0.13.12 numbered as their last digits).
     */
    private void rfidOn(int makerId, boolean hasVector, int uploadSeconds, int maxSingle) throws IOException {
        editPlatformData("\"IsOpenRFID\": false", "\"IsOpenRFID\": true");
        editPlatformData("\"MakerID\": 1", "\"MakerID\": " + makerId);
        UpDataFromInternet u = new UpDataFromInternet();
        u.saveObject(UpDataFromInternet.setting, new NewSetting("10001", "123456", "", false, new MachineTypeDomain(1),
                false, null, false, false, false, false, true, false, false, false, false));
        u.saveObject(UpDataFromInternet.rfidConfig, new RFIDConfig(PORT, 1, uploadSeconds, 0, 0, 20, hasVector, false, maxSingle));
        ArrayList<RFIDDevDomain> devs = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            RFIDDevDomain d = new RFIDDevDomain("127.0.13." + i);
            d.setIndex(i);
            devs.add(d);
        }
        u.saveObject(UpDataFromInternet.rfidDevs, devs);
        readers = RfidReaderStub.start(makerId == 2 ? "ZK" : "HK", "127.0.0.1", PORT);
    }

    /** The check-ins the platform stand-in received, as card:AccessDoorType, in order. */
    private List<String> received() {
        List<String> out = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(new File(platformOut, "checkins.jsonl").toPath())) {
                out.add(line.replaceAll(".*\"Card\":\"([^\"]*)\".*", "$1") + ":"
                        + line.replaceAll(".*\"AccessDoorType\":\"([^\"]*)\".*", "$1"));
            }
        } catch (IOException e) {
            // nothing received yet
        }
        return out;
    }

    private void receivedAfterUpload(String... expected) throws InterruptedException {
        List<String> want = Arrays.asList(expected);
        runUntil("the check-ins " + want + " at the platform", 15000, () -> received().size() >= want.size());
        pass(7000);    // one more upload tick: nothing else arrives
        assertEquals(want, received());
    }

    @Test
    public void hkReadsAtTwoReadersBecomeCheckInsWithTheirDirection() throws Exception {
        rfidOn(1, true, 30, 0);
        startReady();
        readers.read(R1, HK_CARD, 0);
        pass(300);
        readers.read(R2, HK_CARD, 0);
        runUntil("the reads counted on the RFID panel", 5000, () -> screen().contains(R1 + ":1") && screen().contains(R2 + ":1"));
        // the other way round: out; a reader not in the list is not heard (its read would pair with R1's)
        readers.read(OTHER, HK_CARD2, 0);
        pass(300);
        readers.read(R2, HK_CARD2, 0);
        pass(300);
        readers.read(R1, HK_CARD2, 0);
        receivedAfterUpload(HK_CARD + ":1", HK_CARD2 + ":2");
    }

    @Test
    public void aRepeatWithinTheUploadIntervalIsDropped() throws Exception {
        rfidOn(1, false, 8, 0);
        startReady();
        readers.read(R1, HK_CARD, 0);
        // after the main screen's own 5 seconds, within the 8 of the RFID upload interval
        pass(6000);
        readers.read(R2, HK_CARD, 0);
        pass(3000);
        readers.read(R2, HK_CARD, 0);
        receivedAfterUpload(HK_CARD + ":3", HK_CARD + ":3");
    }

    /** Adds a reader on the RFID screen and gives it its number (the reader list's last row). */
    private void addReader(String ip, int number) throws InterruptedException {
        click("btn_add_rfid_config");
        typeInTopWindow(ip);
        click("确定");
        ListView list = (ListView) find("lv_set_rfid_config");
        click(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.btn_mod_rfid_dev), "修改");
        type("et_num_alert_rfid", String.valueOf(number));
        click("确定");
        assertTrue(shown(), shown().contains("阅读器IP ：" + ip + " ,编号 ：" + number));
    }

    @Test
    public void theRfidScreenSavesTheReadersAndShowsLiveReads() throws Exception {
        configure("10001", "123456");
        editPlatformData("\"IsOpenRFID\": false", "\"IsOpenRFID\": true");
        editPlatformData("\"MakerID\": 1", "\"MakerID\": 2");
        startReady();
        click("iv_wifi_main");
        click("高级设置");
        click("cb_rfid_check_setting");
        click("btn_rfid_config_menjin");
        openStarted();
        type("et_rfid_udp_port_config", String.valueOf(PORT));
        addReader(R1, 1);
        addReader(R2, 2);
        // a number past the int range is refused, and the reader keeps its number
        ListView list = (ListView) find("lv_set_rfid_config");
        click(list.getChildAt(0).findViewById(R.id.btn_mod_rfid_dev), "修改");
        type("et_num_alert_rfid", "99999999999");
        click("确定");
        assertTrue(toasted("请输入正确的编号"));
        assertTrue(shown(), shown().contains("阅读器IP ：" + R1 + " ,编号 ：1"));
        click("cb_has_vector_rfid_config");
        click("开启监听");
        assertTrue(toasted("保存成功"));
        RFIDConfig saved = (RFIDConfig) new UpDataFromInternet().getObject(UpDataFromInternet.rfidConfig);
        assertEquals(PORT, saved.getPort());
        assertTrue(saved.isHasVector());
        @SuppressWarnings("unchecked")
        List<RFIDDevDomain> devs = (List<RFIDDevDomain>) new UpDataFromInternet().getObject(UpDataFromInternet.rfidDevs);
        assertEquals(2, devs.get(1).getIndex());
        readers = RfidReaderStub.start("ZK", "127.0.0.1", PORT);
        readers.read(R1, ZK_CARD, 40);
        pass(1100);
        readers.read(R2, ZK_CARD, 40);
        runUntil("the read in the log", 5000, () -> shown().contains("卡号：" + ZK_CARD + ",  机器标识: " + R2 + ",编号：2,进出方式: 进门"));
        // listening again after a stop (the server lets go of the port within a second)
        click("停止监听");
        pass(1500);
        click("开启监听");
        runUntil("listening", 3000, () -> shown().contains("停止监听"));
        readers.read(R2, ZK_CARD2, 40);
        pass(1100);
        readers.read(R1, ZK_CARD2, 40);
        runUntil("the read in the log", 5000, () -> shown().contains("卡号：" + ZK_CARD2 + ",  机器标识: " + R1 + ",编号：1,进出方式: 出门"));
        assertTrue(shown(), !shown().contains(ZK_CARD + ","));
    }

    /** A failed start shows the failure, and the start-up stops there: only a successful start goes on. */
    private void failedStartIsShown() throws Exception {
        app = startApp();
        runUntil("the failure shown", 40000, () -> shown().contains("开启RFID考勤服务失败,请重启设备"));
        pass(2000);
        assertTrue("the start-up went on", app.isInitting);
    }

    @Test
    public void anUnknownReaderTypeIsAFailedStart() throws Exception {
        rfidOn(3, false, 30, 0);
        failedStartIsShown();
    }

    @Test
    public void aPortInUseIsAFailedStart() throws Exception {
        rfidOn(1, false, 30, 0);
        Thread.sleep(1500); // the server of the test before lets go of the port within a second
        try (DatagramSocket taken = new DatagramSocket(PORT)) {
            failedStartIsShown();
        }
    }

    @Test
    public void zkReadsAtTwoReadersBecomeCheckInsWithTheirDirection() throws Exception {
        System.setProperty("rfid.heartbeat", "1");
        try {
            rfidOn(2, true, 30, 60);
        } finally {
            System.clearProperty("rfid.heartbeat");
        }
        startReady();
        // a reader not in the list is turned away
        readers.read(OTHER, ZK_CARD2, 40);
        runUntil("the unknown reader's connection closed", 5000, () -> readers.events().contains("reader " + OTHER + " connection closed by the app"));
        // a reader that stops inside its frame head, its connection open, is given up
        try (Socket s = new Socket()) {
            s.bind(new InetSocketAddress("127.0.13.12", 0));
            s.connect(new InetSocketAddress("127.0.0.1", PORT), 5000);
            s.getOutputStream().write(new byte[]{0x55});
            s.setSoTimeout(10000);
            assertEquals(-1, s.getInputStream().read());
        }
        // both readers connect at once; a read with a signal above the limit is not counted (R2's read of ZK_CARD2
        // would pair with R1's below into out); the reader's clock gives the time of a read, in seconds
        readers.read(R1, ZK_CARD, 40);
        readers.read(R2, ZK_CARD2, 61);
        pass(1100);
        readers.read(R2, ZK_CARD, 40);
        readers.read(R1, ZK_CARD2, 60);
        pass(1100);
        readers.read(R2, ZK_CARD2, 44);
        // a reader that goes away at once, its answers unread, leaves the others connected, with no failure shown
        RfidReaderStub gone = RfidReaderStub.start("ZK", "127.0.0.1", PORT);
        try {
            gone.read("127.0.13.12", "00000000ff", 40);
            gone.read("127.0.13.12", "00000000ff", 40);
        } finally {
            gone.close();
        }
        // readers connecting while another reads (a card of no one) are all answered
        for (int i = 3; i <= 11; i++) {
            readers.read("127.0.13." + i, "00000000ff", 40);
            readers.read(R1, "00000000ff", 40);
            pass(200);
        }
        receivedAfterUpload(ZK_CARD + ":1", ZK_CARD2 + ":1");
        assertTrue(readers.events().toString(), readers.events().stream().noneMatch(e -> e.endsWith("connection closed by the app") && !e.contains(OTHER)));
        assertTrue(shown(), !shown().contains("开启RFID考勤服务失败"));
        for (int i = 3; i <= 11; i++) {
            String r = "127.0.13." + i;
            assertTrue(readers.events().toString(), readers.events().stream().anyMatch(e -> e.startsWith("reader " + r + " batch")));
        }
        // both readers registered and their hearts (sent at the same moment) answered with what they sent
        for (String r : new String[]{R1, R2}) {
            assertTrue(readers.events().toString(), readers.events().stream().anyMatch(e -> e.startsWith("reader " + r + " registered")));
            assertTrue(readers.events().toString(), readers.events().stream().anyMatch(e -> e.startsWith("reader " + r + " heart") && e.endsWith(" answered")));
        }
        assertTrue(readers.events().toString(), readers.events().stream().noneMatch(e -> e.contains("differs") || e.contains("bad")));
    }
}
