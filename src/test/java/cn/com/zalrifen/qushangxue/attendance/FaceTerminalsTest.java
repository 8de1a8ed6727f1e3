package cn.com.zalrifen.qushangxue.attendance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.com.zalrifen.qushangxue.attendance.domain.FaceAttenConfig;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceMachine;
import cn.com.zalrifen.qushangxue.attendance.domain.MachineTypeDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDevDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDoorDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinExtraValue;
import cn.com.zalrifen.qushangxue.attendance.domain.NewSetting;
import cn.com.zalrifen.qushangxue.attendance.service.UpDataFromInternet;
import cn.com.zalrifen.utils.enums.MenJinDoorWorkType;
import cn.com.zalrifen.utils.enums.OpenDoorAttenType;
import stubs.hosts.DoorControllerStub;
import stubs.hosts.FaceMachineStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Face terminals at doors (the door-face server on menJinExtral's face port) and face attendance machines (the
 * attendance face server on faceMachinesConfig's port), from the start, against face machine stand-ins on 127.0.12.x,
 * door controller stand-ins and the platform stand-in with face switched on.
 */
public class FaceTerminalsTest extends AppTestBase {
    /** TCP face ports of these tests' own; the doors' report port is UDP. */
    static final int FACE_PORT = 61112, ATTEN_PORT = 61212, REPORT_PORT = 61212;
    static final String BROADCAST = "127.0.12.255", ALLOWED = "00:11:22:33:44:55";
    private final List<DoorControllerStub> controllers = new ArrayList<>();
    private final List<FaceMachineStub> machines = new ArrayList<>();

    @Before
    public void faceOn() throws IOException {
        System.setProperty("menjin.broadcast.address", BROADCAST);
        editPlatformData("\"IsEnableSamplingFace\": 0", "\"IsEnableSamplingFace\": 1");
    }

    @After
    public void closeAll() throws Exception {
        for (FaceMachineStub m : machines) {
            m.close();
        }
        if (controller != null) {
            DoorControllersTest.endProcess(controller);
            controller = null;
        }
        for (DoorControllerStub c : controllers) {
            c.close();
        }
    }

    /** Door control on, a controller with two doors, door 1 bound to the face terminal at faceIp with this work type. */
    private DoorControllerStub doorWithTerminal(long serial, String ip, String faceIp, MenJinDoorWorkType type) throws IOException {
        DoorControllerStub c = DoorControllerStub.start(serial, ip);
        controllers.add(c);
        MenJinDevDomain d = DoorControllersTest.device((int) serial, ip, "1 号门", "2 号门");
        MenJinDoorDomain door = d.getJinDoorDomains().get(0);
        door.setCO_IP(faceIp);
        door.setMenJinDoorWorkTypeID(type.getId());
        door.setOpenDoorType(OpenDoorAttenType.in.getTypeNum());
        UpDataFromInternet u = new UpDataFromInternet();
        u.saveObject(UpDataFromInternet.setting, new NewSetting("10001", "123456", "", false, new MachineTypeDomain(1),
                true, null, false, false, false, false, false, false, false, false, false));
        u.saveObject(UpDataFromInternet.menJinExtralValue, new MenJinExtraValue(5, REPORT_PORT, FACE_PORT));
        u.saveObject(UpDataFromInternet.hasMenJin, new ArrayList<>(Collections.singletonList(d)));
        u.saveObject(UpDataFromInternet.defaultGateWay, "127.0.0.1");
        return c;
    }

    /** A face machine stand-in connecting from localIp, with the data version the app has (so no update is due). */
    private FaceMachineStub machine(String localIp, int port, String id) {
        System.setProperty("face.localIp", localIp);
        System.setProperty("face.heartbeat", "3");
        try {
            FaceMachineStub m = new FaceMachineStub("127.0.0.1", port, id,
                    MyApplication.machine.getMachineBaseInfo().getDataVersion(), "1.0.0");
            machines.add(m);
            return m.start();
        } finally {
            System.clearProperty("face.localIp");
            System.clearProperty("face.heartbeat");
        }
    }

    private String platformOut(String name) {
        try {
            return new String(Files.readAllBytes(new File(platformOut, name).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    @Test
    public void aDoorTerminalsFaceOpensItsDoor() throws Exception {
        DoorControllerStub c = doorWithTerminal(223001201L, "127.0.12.1", "127.0.12.11", MenJinDoorWorkType.Face);
        startApp();
        runUntil("the door online", 90000, () -> screen().contains("1 号门 在线"));

        FaceMachineStub t = machine("127.0.12.11", FACE_PORT, ALLOWED);
        runUntil("the terminal logged in", 20000, () -> t.getLoginResult() == 200);
        t.sendFace("JSX_Face501");
        runUntil("door 1 opened", 10000, () -> !c.openings().isEmpty());
        runUntil("the notice", 10000, () -> !t.getNotices().isEmpty());
        assertEquals(Collections.singletonList(1), c.openings());
        assertTrue(t.getNotices().toString(), t.getNotices().get(0).startsWith("王,请通行"));
        runUntil("the check-in at the platform", 20000, () -> platformOut("checkins.jsonl").contains("JSX_Face501"));
    }

    @Test
    public void anAttendanceMachinesFaceIsACheckInAndOpensNoDoor() throws Exception {
        DoorControllerStub c = doorWithTerminal(223001211L, "127.0.12.2", "127.0.12.12", MenJinDoorWorkType.Face);
        UpDataFromInternet u = new UpDataFromInternet();
        u.saveObject(UpDataFromInternet.setting, new NewSetting("10001", "123456", "", false, new MachineTypeDomain(1),
                true, null, false, false, false, false, false, false, false, false, true));
        u.saveObject(UpDataFromInternet.faceMachinesConfig, new FaceAttenConfig(new ArrayList<>(Collections.singletonList(
                new FaceMachine("127.0.12.21", 10, OpenDoorAttenType.unknown.getTypeNum(), MenJinDoorWorkType.Face.getId(), false))),
                ATTEN_PORT));
        startApp();
        runUntil("the door online", 90000, () -> screen().contains("1 号门 在线"));

        FaceMachineStub m = machine("127.0.12.21", ATTEN_PORT, ALLOWED);
        runUntil("the machine logged in", 20000, () -> m.getLoginResult() == 200);
        m.sendFace("JSX_Face501");
        runUntil("the notice", 10000, () -> !m.getNotices().isEmpty());
        assertTrue(m.getNotices().toString(), m.getNotices().get(0).startsWith("王,请通行"));
        runUntil("the check-in at the platform", 20000, () -> platformOut("checkins.jsonl").contains("\"Card\":\"JSX_Face501\""));
        assertTrue(platformOut("checkins.jsonl"), platformOut("checkins.jsonl").contains("\"Name\":\"王\""));
        noOpeningFor(c, 1000);
        assertTrue(c.openings().isEmpty());
    }

    @Test
    public void aTerminalThePlatformDoesNotListIsRefusedAndAnUnconfiguredOneGetsNoReply() throws Exception {
        doorWithTerminal(223001221L, "127.0.12.3", "127.0.12.13", MenJinDoorWorkType.Face);
        startApp();
        runUntil("the door online", 90000, () -> screen().contains("1 号门 在线"));

        FaceMachineStub unlisted = machine("127.0.12.13", FACE_PORT, "00:11:22:33:44:66");
        FaceMachineStub elsewhere = machine("127.0.12.14", FACE_PORT, ALLOWED);
        runUntil("the unlisted terminal's login reply", 20000, () -> unlisted.getLoginResult() != -1);
        assertEquals(unlisted.getLoginReply(), 202, unlisted.getLoginResult());
        // a listed terminal at an address no door names gets no reply at all
        long end = System.currentTimeMillis() + 4000;
        runUntil("time", 10000, () -> System.currentTimeMillis() > end);
        assertTrue(elsewhere.isConnected());
        assertEquals(null, elsewhere.getLoginReply());
    }

    @Test
    public void anUnknownFaceOpensNothing() throws Exception {
        DoorControllerStub c = doorWithTerminal(223001241L, "127.0.12.5", "127.0.12.16", MenJinDoorWorkType.Face);
        startApp();
        runUntil("the door online", 90000, () -> screen().contains("1 号门 在线"));

        FaceMachineStub t = machine("127.0.12.16", FACE_PORT, ALLOWED);
        runUntil("the terminal logged in", 20000, () -> t.getLoginResult() == 200);
        t.sendFace("JSX_Face999");
        runUntil("the notice", 10000, () -> !t.getNotices().isEmpty());
        assertTrue(t.getNotices().toString(), t.getNotices().get(0).endsWith("status 2]"));
        assertTrue(t.getNotices().toString(), !t.getNotices().get(0).contains("请通行"));
        noOpeningFor(c, 1500);
        assertTrue(c.openings().isEmpty());
    }

    @Test
    public void aTerminalGoneWhileItsAnswersAreSentCanLogInAgain() throws Exception {
        DoorControllerStub c = doorWithTerminal(223001251L, "127.0.12.6", "127.0.12.17", MenJinDoorWorkType.Face);
        startApp();
        runUntil("the door online", 90000, () -> screen().contains("1 号门 在线"));

        FaceMachineStub t = machine("127.0.12.17", FACE_PORT, ALLOWED);
        runUntil("the terminal logged in", 20000, () -> t.getLoginResult() == 200);
        // the terminal goes off right after its face, while the app answers it
        t.sendFace("JSX_Face501");
        t.close();
        runUntil("door 1 opened", 10000, () -> !c.openings().isEmpty());
        FaceMachineStub back = machine("127.0.12.17", FACE_PORT, ALLOWED);
        runUntil("the terminal logged in again", 20000, () -> back.getLoginResult() == 200);
        // it connects anew while its old connection is still open: the app closes the old one
        FaceMachineStub anew = machine("127.0.12.17", FACE_PORT, ALLOWED);
        runUntil("the old connection closed", 4000, () -> !back.isConnected());
        back.close();
        runUntil("the terminal logged in on its new connection", 20000, () -> anew.getLoginResult() == 200);
    }

    @Test
    public void aCardAtACardAndFaceDoorOpensItOnlyForAMatchingFaceWithinThreeSeconds() throws Exception {
        DoorControllerStub c = doorWithTerminal(223001231L, "127.0.12.4", "127.0.12.15", MenJinDoorWorkType.CardAndFace);
        // a terminal this process has not checked yet: it logs in through the platform's check
        editPlatformData("\"FaceDevices\": [", "\"FaceDevices\": [\"00:11:22:33:44:77\", ");
        startApp();
        runUntil("the door online", 90000, () -> screen().contains("1 号门 在线"));

        FaceMachineStub t = machine("127.0.12.15", FACE_PORT, "00:11:22:33:44:77");
        runUntil("the terminal logged in", 20000, () -> t.getLoginResult() == 200);
        // the terminal learns that its door wants card and face
        assertTrue(t.getLoginReply(), t.getLoginReply().contains("doorWorkType 3,"));
        // the card asks the terminal to compare the card holder's faces; a match opens the door
        c.sendCard(1, 1000000001L);
        runUntil("door 1 opened", 10000, () -> !c.openings().isEmpty());
        runUntil("the notice", 10000, () -> t.getNotices().size() == 1);
        assertTrue(t.getNotices().toString(), t.getNotices().get(0).startsWith("王老师,请通行"));
        // a face below the match value
        t.setMatchCode(100);
        c.sendCard(1, 1000000001L);
        runUntil("the notice", 10000, () -> t.getNotices().size() == 2);
        assertTrue(t.getNotices().toString(), t.getNotices().get(1).contains("人脸不符"));
        // a match that comes more than 3 s after the terminal took the request
        t.setMatchCode(-1);
        c.sendCard(1, 1000000001L);
        long late = System.currentTimeMillis() + 4500;
        runUntil("time", 10000, () -> System.currentTimeMillis() > late);
        t.answerCompare(9000);
        runUntil("the notice", 10000, () -> t.getNotices().size() == 3);
        assertTrue(t.getNotices().toString(), t.getNotices().get(2).contains("验证超时"));
        noOpeningFor(c, 1000);
        assertEquals(Collections.singletonList(1), c.openings());
    }
}
