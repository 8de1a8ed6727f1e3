package cn.com.zalrifen.qushangxue.attendance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.com.zalrifen.qushangxue.attendance.domain.MachineTypeDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDevDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDoorDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinExtraValue;
import cn.com.zalrifen.qushangxue.attendance.domain.NewSetting;
import cn.com.zalrifen.qushangxue.attendance.service.SettingDialog;
import cn.com.zalrifen.qushangxue.attendance.service.UpDataFromInternet;
import cn.com.zalrifen.utils.enums.MenJinDoorWorkType;
import stubs.hosts.DoorControllerStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The door job from the start (message 34, InitMenJinSetting) against door-controller stand-ins on 127.0.11.x,
 * with the settings saved as the door configuration screen saves them.
 */
public class DoorControllersTest extends AppTestBase {
    static final int REPORT_PORT = 61111;
    private final List<DoorControllerStub> controllers = new ArrayList<>();

    /** The search broadcasts of these tests go to an address of their own (another JVM may hold 127.0.0.1:60000). */
    static final String BROADCAST = "127.0.11.255";

    @Before
    public void broadcastAddress() {
        System.setProperty("menjin.broadcast.address", BROADCAST);
    }

    @After
    public void closeControllers() throws Exception {
        if (controller != null) {
            endProcess(controller);
            controller = null;
        }
        for (DoorControllerStub c : controllers) {
            c.close();
        }
    }

    /** What the end of the app's process does to what the tests of one JVM share. */
    static void endProcess(ActivityController<MainActivity> app) throws Exception {
        boolean doors = app.get().initMenJinSetting != null;
        MainActivity.isCanOut = false;
        app.pause().stop().destroy();   // stops the door work (report port) and the serial reader
        MainActivity.isCanOut = true;
        if (doors) {
            Thread.sleep(7000);   // the door search loop ends after one more search
        }
        MyApplication.machine.getHadMenJinDevDomains().clear();
        Field dialog = SettingDialog.class.getDeclaredField("settingDialog");
        dialog.setAccessible(true);
        dialog.set(null, null);
    }

    DoorControllerStub controller(long serial, String ip) throws IOException {
        DoorControllerStub c = DoorControllerStub.start(serial, ip);
        controllers.add(c);
        return c;
    }

    static MenJinDevDomain device(int serial, String ip, String... doorNames) {
        MenJinDevDomain d = new MenJinDevDomain(ip, "255.255.255.0", ip.substring(0, ip.lastIndexOf('.')) + ".1", serial, null, "0652");
        d.setChoice(true);
        for (int i = 0; i < doorNames.length; i++) {
            d.getJinDoorDomains().add(new MenJinDoorDomain(i + 1, serial, doorNames[i], false, false));
        }
        return d;
    }

    /** Door control on, and what the configuration screen saves: menJinExtral, menJin, defaultGateWay. */
    static void saveDoorSettings(MenJinDevDomain... devices) {
        UpDataFromInternet u = new UpDataFromInternet();
        u.saveObject(UpDataFromInternet.setting, new NewSetting("10001", "123456", "", false, new MachineTypeDomain(1),
                true, null, false, false, false, false, false, false, false, false, false));
        u.saveObject(UpDataFromInternet.menJinExtralValue, new MenJinExtraValue(5, REPORT_PORT, REPORT_PORT + 1));
        u.saveObject(UpDataFromInternet.hasMenJin, new ArrayList<>(Arrays.asList(devices)));
        u.saveObject(UpDataFromInternet.defaultGateWay, "127.0.0.1");
    }

    /** A card at the terminal's serial reader. */
    static void swipe(String card) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(System.getProperty("serial.port.file")), true)) {
            out.write(("\u0002" + card + "\u0003").getBytes(StandardCharsets.US_ASCII));
        }
    }

    @Test
    public void controllersAreFoundSetUpSupervisedAndOpenTheirDoors() throws Exception {
        DoorControllerStub a = controller(223001101L, "127.0.11.1");
        DoorControllerStub b = controller(223001102L, "127.0.11.2");
        a.setClock(LocalDateTime.now().minusHours(5));   // clocks the app must set
        b.setClock(LocalDateTime.now().plusDays(2));
        MenJinDevDomain da = device(223001101, "127.0.11.1", "1 号门", "2 号门");
        MenJinDevDomain db = device(223001102, "127.0.11.3", "3 号门", "4 号门");   // saved at a new address
        da.getJinDoorDomains().get(0).setCanOpen(true);
        db.getJinDoorDomains().get(0).setCanOpen(true);
        saveDoorSettings(da, db);
        startApp();

        runUntil("the doors online on the screen", 90000, () -> screen().contains("1 号门 在线") && screen().contains("3 号门 在线"));
        assertEquals("127.0.11.3", b.ip());
        for (DoorControllerStub c : controllers) {
            assertEquals("127.0.0.2:" + REPORT_PORT, c.reportServer());
            assertEquals(Arrays.asList(3, 5), Arrays.asList(c.doorSetting(2)[0], c.doorSetting(2)[1]));
            assertTrue(Math.abs(Duration.between(LocalDateTime.now(), c.clock()).getSeconds()) < 3);
        }
        runUntil("the gate count at the platform", 10000, () -> new File(platformOut, "gates.jsonl").exists());
        String gates = new String(Files.readAllBytes(new File(platformOut, "gates.jsonl").toPath()), StandardCharsets.UTF_8);
        assertTrue(gates, gates.contains("\"GateNum\":\"2\"") && gates.contains("223001101-0652-2#223001102-0652-2"));

        // a card at a controller opens that door; an unknown card opens none
        b.sendCard(2, 2000000001L);
        runUntil("door 2 of b opened", 10000, () -> !b.openings().isEmpty());
        a.sendCard(1, 2000009999L);
        noOpeningFor(a, 3000);
        // a check-in at the terminal opens every door it may open
        swipe("2000000002");
        runUntil("the doors this terminal opens", 10000, () -> a.openings().size() == 1 && b.openings().size() == 2);
        assertEquals(Collections.singletonList(1), a.openings());
        assertEquals(Arrays.asList(2, 1), b.openings());
    }

    @Test
    public void aLateFirstRecordAndARepeatedRecordOpenNothing() throws Exception {
        DoorControllerStub a = controller(223001111L, "127.0.11.11");
        saveDoorSettings(device(223001111, "127.0.11.11", "1 号门", "2 号门"));
        startApp();
        runUntil("the door online", 90000, () -> screen().contains("1 号门 在线"));

        a.sendCard(2, 2000000001L, 5, LocalDateTime.now().minusSeconds(10));   // first record: 10 s old
        a.sendCard(1, 2000000002L, 6, LocalDateTime.now());                     // newer index
        a.sendCard(2, 2000000002L, 6, LocalDateTime.now());                     // the same record again
        a.sendCard(1, 2000000003L, 7, LocalDateTime.now().minusHours(1));       // newer index, old time
        runUntil("two openings", 10000, () -> a.openings().size() >= 2);
        noOpeningFor(a, 1500);
        assertEquals(Arrays.asList(1, 1), a.openings());
    }

    @Test
    public void aControllerWithoutHeartbeatFor30sGoesOffline() throws Exception {
        DoorControllerStub a = controller(223001121L, "127.0.11.21");
        saveDoorSettings(device(223001121, "127.0.11.21", "1 号门", "2 号门"));
        startApp();
        runUntil("the door online", 90000, () -> screen().contains("1 号门 在线"));

        // heartbeats that are 25 s old keep it online over a check (every 10 s)
        a.setClock(LocalDateTime.now().minusSeconds(25));
        a.heartbeat();
        long end = System.currentTimeMillis() + 11000;
        runUntil("a check", 16000, () -> screen().contains("1 号门 离线") || System.currentTimeMillis() > end);
        assertFalse(screen().contains("1 号门 离线"));
        // then silence: 30 s after its last one, offline
        a.close();
        runUntil("the door offline", 20000, () -> screen().contains("1 号门 离线"));
    }

    @Test
    public void aCardAtADoorOfAnotherWorkTypeOpensNothing() throws Exception {
        DoorControllerStub a = controller(223001131L, "127.0.11.31");
        MenJinDevDomain d = device(223001131, "127.0.11.31", "1 号门", "2 号门");
        d.getJinDoorDomains().get(1).setMenJinDoorWorkTypeID(MenJinDoorWorkType.Face.getId());
        saveDoorSettings(d);
        startApp();
        runUntil("the door online", 90000, () -> screen().contains("2 号门 在线"));

        a.sendCard(2, 2000000001L);
        a.sendCard(1, 2000000002L);
        runUntil("door 1 opened", 10000, () -> !a.openings().isEmpty());
        noOpeningFor(a, 1500);
        assertEquals(Collections.singletonList(1), a.openings());
    }
}
