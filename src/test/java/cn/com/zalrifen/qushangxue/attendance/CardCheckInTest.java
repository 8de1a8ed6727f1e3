package cn.com.zalrifen.qushangxue.attendance;

import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import cn.com.zalrifen.qushangxue.attendance.domain.CheckInfo;
import cn.com.zalrifen.qushangxue.attendance.domain.MachineTypeDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDevDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinExtraValue;
import cn.com.zalrifen.qushangxue.attendance.domain.NewSetting;
import cn.com.zalrifen.qushangxue.attendance.greendao.DataBaseTools;
import cn.com.zalrifen.qushangxue.attendance.service.UpDataFromInternet;
import stubs.hosts.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Card check-in from the serial and USB readers: screen, speech, time window, queue and upload, shutdown card. */
public class CardCheckInTest extends AppTestBase {
    private File spoken;

    @Before
    public void listen() throws IOException {
        spoken = File.createTempFile("spoken", ".txt");
        System.setProperty("tts.output.file", spoken.getPath());
        // a new process: no swipe of the test before counts as a repeat (the app's singleton outlives a test)
        MyApplication.machine.getNearAttendance().clear();
    }

    @After
    public void stopListening() {
        System.clearProperty("tts.output.file");
        // the next test's device has no pending records (the app keeps its database open across tests)
        MyApplication.machine.getNoSendCheck().clear();
        DataBaseTools.Companion.saveNoSendCheckInfo(new LinkedBlockingQueue<>());
    }

    /** Starts the app and waits for the end of its start-up ("初始化完成"). */
    private MainActivity startAndWait() throws InterruptedException {
        MainActivity app = startApp();
        runUntil("start-up", 60000, () -> !app.isInitting);
        return app;
    }

    /** A card at the serial reader: STX, the digits, ETX. */
    private void swipe(String card) throws IOException {
        Files.write(Paths.get(System.getProperty("serial.port.file")), ("\u0002" + card + "\u0003").getBytes(StandardCharsets.US_ASCII),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private void pause(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        runUntil("the pause", ms + 5000, () -> System.currentTimeMillis() >= end);
    }

    private String spoken() {
        try {
            return new String(Files.readAllBytes(spoken.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /** The cards of the check-ins the platform stand-in received, in order. */
    private List<String> received() {
        List<String> cards = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(new File(platformOut, "checkins.jsonl").toPath())) {
                cards.add(line.replaceAll(".*\"Card\":\"([^\"]*)\".*", "$1"));
            }
        } catch (IOException e) {
            // nothing received yet
        }
        return cards;
    }

    private static int pending() {
        return DataBaseTools.Companion.getAllNoSendCheckInfo("10001").size();
    }

    private void saveSetting(String shutDownCard, boolean door) {
        new UpDataFromInternet().saveObject(UpDataFromInternet.setting, new NewSetting("10001", "123456", shutDownCard,
                false, new MachineTypeDomain(1), door, null, false, false, false, false, false, false, false, false, false));
    }

    @Test
    public void aSwipeIsShownSpokenAndReachesThePlatform() throws Exception {
        configure("10001", "123456");
        startAndWait();
        swipe("2000000001");
        runUntil("name and class on the screen", 5000, () -> screen().contains("张小明(一年级一班)"));
        assertTrue(screen().contains("2000000001"));
        runUntil("the greeting", 5000, () -> spoken().contains("一年级一班张小明"));
        runUntil("the record at the platform", 10000, () -> received().contains("2000000001"));
        assertEquals(Arrays.asList("2000000001"), received());
    }

    @Test
    public void aBirthdayGreetingIsFollowedByTheSongAndOthersWaitForIt() throws Exception {
        editPlatformData("2016-11-02", "2016-" + new SimpleDateFormat("MM-dd").format(new Date()));
        configure("10001", "123456");
        startAndWait();
        swipe("2000000002");
        runUntil("the birthday greeting", 5000, () -> spoken().contains("李小红,今天是你的生日"));
        swipe("2000000001");
        runUntil("the swipe shown", 5000, () -> screen().contains("张小明"));
        pause(1000);
        assertFalse("greeted during the song", spoken().contains("张小明"));
        runUntil("the greeting after the song", stubs.launcher.Speaker.PLAY_MS + 5000, () -> spoken().contains("张小明"));
    }

    @Test
    public void aRepeatWithinFiveSecondsIsRefused() throws Exception {
        configure("10001", "123456");
        startAndWait();
        swipe("2000000002");
        runUntil("the greeting", 5000, () -> spoken().contains("李小红"));
        swipe("2000000002");
        runUntil("the repeat refused", 5000, () -> "李小红(2000000002)在 5 秒内,请不要重复刷卡".equals(ShadowToast.getTextOfLatestToast()));
        runUntil("the repeat spoken to", 5000, () -> spoken().contains("别刷了，可以了"));
        pause(7000);
        assertEquals(Arrays.asList("2000000002"), received());
    }

    @Test
    public void outsideTheOpenTimeTheDoorIsRefused() throws Exception {
        // the platform's open times: a minute twelve hours from now, every day
        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR_OF_DAY, 12);
        String t = new SimpleDateFormat("HH:mm").format(later.getTime());
        editPlatformData("00:00~23:59", t + "~" + t);
        // door control on, with one controller configured (none answers)
        int reportPort;
        try (DatagramSocket s = new DatagramSocket(0)) {
            reportPort = s.getLocalPort();
        }
        saveSetting("", true);
        UpDataFromInternet files = new UpDataFromInternet();
        files.saveObject(UpDataFromInternet.menJinExtralValue, new MenJinExtraValue(3, reportPort, 0));
        files.saveObject(UpDataFromInternet.hasMenJin, new ArrayList<>(Arrays.asList(new MenJinDevDomain("门禁", "127.0.0.1", "", 123456789, ""))));
        files.saveObject(UpDataFromInternet.defaultGateWay, "127.0.0.1");
        startAndWait();
        swipe("2000000001");
        runUntil("the refusal", 5000, () -> spoken().contains("张小明此时禁止通行"));
        assertEquals("张小明此时禁止通行", ShadowToast.getTextOfLatestToast());
        assertFalse("no greeting", spoken().replace("张小明此时禁止通行", "").contains("张小明"));
    }

    @Test
    public void unknownCardsAndWrongLengthsGiveTheirMessages() throws Exception {
        configure("10001", "123456");
        MainActivity app = startAndWait();
        // a USB reader types the card into the card field and presses Enter
        EditText field = app.findViewById(R.id.et_cardnum_main);
        field.setText("1234567890");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        runUntil("the unknown card", 5000, () -> "卡号: 1234567890 未知".equals(ShadowToast.getTextOfLatestToast()));
        swipe("200000000");
        runUntil("the wrong length", 5000, () -> spoken().contains("请重新刷卡"));
        pause(7000);
        assertEquals(0, received().size());
    }

    @Test
    public void pendingRecordsSurviveARestart() throws Exception {
        configure("10001", "123456");
        // a record an older version left in its file
        LinkedBlockingQueue<CheckInfo> old = new LinkedBlockingQueue<>();
        old.add(new CheckInfo("2026-01-05 07:30:00", "2000000003", "07:30", 0, 1, 3, "10001"));
        new UpDataFromInternet().saveObject(UpDataFromInternet.file_noSendCheck, old);
        startAndWait();
        runUntil("the older version's record at the platform", 10000, () -> received().contains("2000000003"));
        platform.stop();
        swipe("2000000001");
        runUntil("the swipe kept as pending", 10000, () -> pending() == 1);
        endApp();
        MyApplication.machine.getNoSendCheck().clear(); // the process ended
        platform = PlatformServer.start(Integer.parseInt(System.getProperty("platform.port")), platformData);
        startAndWait();
        runUntil("the record at the platform", 15000, () -> received().size() == 2);
        assertEquals(Arrays.asList("2000000003", "2000000001"), received());
        runUntil("the sent records no longer pending", 15000, () -> pending() == 0);
    }

    @Test
    public void theShutdownCardPowersOffThroughSu() throws Exception {
        File su = new File(System.getenv("SU_LOG"));
        long before = su.length();
        saveSetting("3000000001", false);
        startAndWait();
        swipe("3000000001");
        runUntil("the announcement", 5000, () -> spoken().contains("正在关机"));
        runUntil("reboot -p given to su", 6000, () -> su.length() > before);
        byte[] all = Files.readAllBytes(su.toPath());
        assertTrue(new String(all, (int) before, all.length - (int) before, StandardCharsets.UTF_8).startsWith("reboot -p\n"));
        assertEquals(0, received().size());
    }
}
