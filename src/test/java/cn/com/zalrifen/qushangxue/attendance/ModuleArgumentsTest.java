package cn.com.zalrifen.qushangxue.attendance;

import android.widget.EditText;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import cn.com.zalrifen.qushangxue.attendance.domain.FaceAttenConfig;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceMachine;
import cn.com.zalrifen.qushangxue.attendance.domain.MachineTypeDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.NewSetting;
import cn.com.zalrifen.qushangxue.attendance.media.SWVideoRecorder;
import cn.com.zalrifen.qushangxue.attendance.media.SmoothRecorderWithAudio;
import cn.com.zalrifen.qushangxue.attendance.service.UpDataFromInternet;
import cn.com.zalrifen.utils.enums.MenJinDoorWorkType;
import cn.com.zalrifen.utils.enums.OpenDoorAttenType;
import stubs.hosts.FaceMachineStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The module parameters screen: the maximum body temperature that face machines get at login. */
public class ModuleArgumentsTest extends SettingsTestBase {
    private static final int FACE_PORT = 61172;

    /** Types a temperature on the module parameters screen and saves it. */
    private void setMaxTemperature(String temperature) throws InterruptedException {
        click("iv_wifi_main");
        click("高级设置");
        click("btn_other_module_config");
        openStarted();
        type("et_temp_max", temperature);
        click("保存");
        closeScreen();
    }

    /**
     * The video recorders are process-wide single instances that keep what they were first given; the ones an
     * earlier process of this JVM made are stopped and dropped, as at a process end.
     */
    @Override
    protected void started() {
        dropRecorders();
    }

    @After
    public void endProcess() {
        dropRecorders();
    }

    /** Stops and drops the process-wide video recorders that an earlier process of this JVM made, as at a process end. */
    static void dropRecorders() {
        try {
            Field video = SWVideoRecorder.class.getDeclaredField("swVideoRecorder");
            video.setAccessible(true);
            if (video.get(null) != null) {
                ((SWVideoRecorder) video.get(null)).stop();
                video.set(null, null);
            }
            Field frames = SmoothRecorderWithAudio.class.getDeclaredField("smoothRecorderWithAudio");
            frames.setAccessible(true);
            if (frames.get(null) != null) {
                ((SmoothRecorderWithAudio) frames.get(null)).stop();
                frames.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The login reply a face attendance machine at 127.0.0.1 gets. */
    private String loginReply() throws InterruptedException {
        FaceMachineStub machine = new FaceMachineStub("127.0.0.1", FACE_PORT, "00:11:22:33:44:55", 0, "1.0.0").start();
        try {
            runUntil("the machine's login reply", 30000, () -> machine.getLoginReply() != null);
            assertEquals(200, machine.getLoginResult());
            return machine.getLoginReply();
        } finally {
            machine.close();
        }
    }

    @Test
    public void theMaxTemperatureReachesAFaceMachinesLoginAfterTheRestart() throws Exception {
        // face attendance on, with a machine at 127.0.0.1, as the settings and face-machine screens save them
        new UpDataFromInternet().saveObject(UpDataFromInternet.setting, new NewSetting("10001", "123456", "", false,
                new MachineTypeDomain(1), false, null, false, false, false, false, false, false, false, false, true));
        new UpDataFromInternet().saveObject(UpDataFromInternet.faceMachinesConfig, new FaceAttenConfig(
                new ArrayList<>(Arrays.asList(new FaceMachine("127.0.0.1", 10, OpenDoorAttenType.unknown.getTypeNum(),
                        MenJinDoorWorkType.Face.getId(), false))), FACE_PORT));
        trapExit();
        startReady();
        String reply = loginReply();
        assertTrue("unset: 38 degrees, " + reply, reply.matches("(.* )?3800(,.*)?"));
        setMaxTemperature("36.5");
        click("确定");
        click("确定");

        relaunch();
        waitReady();
        reply = loginReply();
        assertTrue(reply, reply.matches("(.* )?3650(,.*)?"));
    }

    @Test
    public void theMaxTemperatureIsCappedAt38() throws Exception {
        configure("10001", "123456");
        startReady();
        setMaxTemperature("39.5");
        click("btn_other_module_config");
        openStarted();
        assertEquals("38.0", ((EditText) find("et_temp_max")).getText().toString());
    }
}
