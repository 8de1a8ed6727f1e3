package cn.com.zalrifen.qushangxue.attendance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import cn.com.zalrifen.qushangxue.attendance.domain.FaceAttenConfig;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceMachine;
import cn.com.zalrifen.qushangxue.attendance.domain.MachineTypeDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.NewSetting;
import cn.com.zalrifen.qushangxue.attendance.enums.GetDataType;
import cn.com.zalrifen.qushangxue.attendance.service.UpDataFromInternet;
import cn.com.zalrifen.utils.enums.MenJinDoorWorkType;
import cn.com.zalrifen.utils.enums.OpenDoorAttenType;
import stubs.hosts.FaceMachineStub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * A face machine whose heartbeat shows older face data or an older app is updated by this terminal's update server
 * (port 60021, fixed in the code; each run keeps it open only briefly): face version list, face data files with
 * their MD5, app parts. The face data is the platform's, downloaded by the terminal.
 */
public class FaceUpdateTest extends SettingsTestBase {
    private static final int FACE_PORT = 61119;
    private static final String TERMINAL_ID = "00:11:22:33:44:55";
    private File faceOut;

    @Before
    public void faceMachine() throws IOException {
        faceOut = Files.createTempDirectory("face-out").toFile();
        System.setProperty("face.out", faceOut.getPath());
        System.setProperty("face.heartbeat", "1");
    }

    @After
    public void endProcess() {
        ModuleArgumentsTest.dropRecorders();
        System.clearProperty("face.out");
        System.clearProperty("face.heartbeat");
    }

    /** Face on at the platform; face attendance on here, with a machine at 127.0.0.1, as the screens save them. */
    private void faceAttendance() throws IOException {
        editPlatformData("\"IsEnableSamplingFace\": 0", "\"IsEnableSamplingFace\": 1");
        new UpDataFromInternet().saveObject(UpDataFromInternet.setting, new NewSetting("10001", "123456", "", false,
                new MachineTypeDomain(1), false, null, false, false, false, false, false, false, false, false, true));
        new UpDataFromInternet().saveObject(UpDataFromInternet.faceMachinesConfig, new FaceAttenConfig(
                new ArrayList<>(Arrays.asList(new FaceMachine("127.0.0.1", 10, OpenDoorAttenType.unknown.getTypeNum(),
                        MenJinDoorWorkType.Face.getId(), false))), FACE_PORT));
    }

    @Test
    public void aTerminalWithOldFaceDataAndAnOldAppReceivesThem() throws Exception {
        // a new version of the face, its file larger than the 1550 bytes a face frame once carried
        byte[] face = new byte[2000];
        new Random(501).nextBytes(face);
        Files.write(new File(platformData.getParentFile(), "face501.data").toPath(), face);
        editPlatformData("{\"FaceID\": 501}", "{\"FaceID\": 501, \"FaceVersion\": 2, \"File\": \"face501.data\"}");
        // a new face app (PlatformID 5) of three 30 KB parts
        byte[] apk = new byte[70000];
        new Random(5).nextBytes(apk);
        Files.write(new File(platformData.getParentFile(), "facecollapp.apk").toPath(), apk);
        editPlatformData("\"Apps\": [", "\"Apps\": [{\"PlatformID\": \"5\", \"Platform\": \"人脸采集\", \"Version\": \"2.0.0\","
                + " \"File\": \"facecollapp.apk\"},");
        faceAttendance();
        trapExit();
        app = startApp();
        runUntil("the face data and the face app at this terminal", 90000, () -> {
            startRequestedServices();
            return !app.isInitting && MyApplication.machine.getAllFaceDataInfoType() == GetDataType.SUCCESS
                    && MyApplication.machine.getFaceAppInfo() != null;
        });

        FaceMachineStub terminal = new FaceMachineStub("127.0.0.1", FACE_PORT, TERMINAL_ID, 0, "1.0.0").start();
        try {
            runUntil("the update of the face machine", 40000, () -> terminal.getDataVersion() != 0
                    && terminal.getAppVersion().equals("2.0.0"));
        } finally {
            terminal.close();
        }
        assertEquals(MyApplication.machine.getMachineBaseInfo().getDataVersion(), terminal.getDataVersion());
        assertArrayEquals(face, Files.readAllBytes(new File(faceOut, "faces/JSX_Face501.data").toPath()));
        assertArrayEquals(apk, Files.readAllBytes(new File(faceOut, "app/FaceCollApp-2.0.0.apk").toPath()));
    }

    /** Waits until the terminal has a machine's update done: its data version is this terminal's. */
    private void updated(FaceMachineStub machine) throws InterruptedException {
        try {
            runUntil("the update of the face machine", 30000, () -> machine.getDataVersion() != 0);
        } finally {
            machine.close();
        }
    }

    @Test
    public void aConnectionBrokenOrStalledInsideAFrameDoesNotStopTheUpdateServer() throws Exception {
        faceAttendance();
        trapExit();
        startReady();
        runUntil("the face data at this terminal", 30000, () ->
                MyApplication.machine.getAllFaceDataInfoType() == GetDataType.SUCCESS);
        updated(new FaceMachineStub("127.0.0.1", FACE_PORT, TERMINAL_ID, 0, "1.0.0").start());

        // another machine connects to the update server, sends part of a frame head and resets its connection
        try (Socket s = new Socket()) {
            s.bind(new InetSocketAddress("127.0.0.2", 0));
            s.connect(new InetSocketAddress("127.0.0.1", 60021), 5000);
            s.getOutputStream().write(new byte[]{0x21, 0x43, 0x65, (byte) 0x87});
            pass(500);
            s.setSoLinger(true, 0);
        }
        updated(new FaceMachineStub("127.0.0.1", FACE_PORT, TERMINAL_ID, 0, "1.0.0").start());

        // one that sends part of a frame head and then stalls with its connection open is given up
        try (Socket s = new Socket()) {
            s.bind(new InetSocketAddress("127.0.0.3", 0));
            s.connect(new InetSocketAddress("127.0.0.1", 60021), 5000);
            s.getOutputStream().write(new byte[]{0x21, 0x43, 0x65, (byte) 0x87});
            s.setSoTimeout(10000);
            assertEquals(-1, s.getInputStream().read());
        }
        updated(new FaceMachineStub("127.0.0.1", FACE_PORT, TERMINAL_ID, 0, "1.0.0").start());
    }
}
