package cn.com.zalrifen.qushangxue.attendance;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;

import cn.com.zalrifen.qushangxue.attendance.domain.FaceAttenConfig;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceConnDomain;
import cn.com.zalrifen.qushangxue.attendance.service.UpDataFromInternet;
import stubs.hosts.FaceMachineStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The face attendance machine screen (expert settings, 人脸考勤设备): port and machines saved, the test server and its log. */
public class FaceMachineScreenTest extends SettingsTestBase {
    private static final int PORT = 61212;
    private FaceMachineStub machine;

    @After
    public void closeMachine() {
        if (machine != null) {
            machine.close();
        }
    }

    @Test
    public void theScreenSavesPortAndMachinesAndItsTestServerLogsAMachine() throws Exception {
        configure("10001", "123456");
        editPlatformData("\"IsEnableSamplingFace\": 0", "\"IsEnableSamplingFace\": 1");
        // a face-service host of the door configuration: the test server talks to it too, but it is no attendance machine
        new UpDataFromInternet().saveObject(UpDataFromInternet.menJinExtralFaceConn,
                new ArrayList<>(Collections.singletonList(new FaceConnDomain("127.0.12.39", new ArrayList<>()))));
        startReady();
        click("iv_wifi_main");
        click("高级设置");
        click("cb_use_face_atten_setting");
        click("btn_use_face_atten_setting");
        openStarted();
        type("et_facemachine_serverport_config", String.valueOf(PORT));
        // a start refused for want of machines leaves the button starting the test
        click("开始测试");
        assertTrue(toasted("没有配置人脸设备"));
        click("tv_add_new_faceconfig");
        type("et_ip_faceinfo", "127.0.12.31");
        type("et_facenum_faceinfo", "5");
        click("确定");
        assertTrue(shown(), shown().contains("127.0.12.31"));

        click("开始测试");
        runUntil("the test server", 10000, () -> shown().contains("开始测试..."));
        System.setProperty("face.localIp", "127.0.12.31");
        try {
            machine = new FaceMachineStub("127.0.0.1", PORT, "00:11:22:33:44:55",
                    MyApplication.machine.getMachineBaseInfo().getDataVersion(), "1.0.0").start();
        } finally {
            System.clearProperty("face.localIp");
        }
        runUntil("the machine logged in", 20000, () -> machine.getLoginResult() == 200);
        machine.sendFace("JSX_Face501");
        runUntil("the face in the log", 10000, () -> shown().contains("[ 127.0.12.31 ]发送的人脸匹配结果,人脸卡号：JSX_Face501"));
        assertTrue(shown(), shown().contains("[ 127.0.12.31 ]发送的登录命令"));
        click("停止测试");
        assertTrue(shown(), shown().contains("开始测试"));

        closeScreen();
        assertTrue(shown(), !shown().contains("127.0.12.39"));
        FaceAttenConfig saved = (FaceAttenConfig) new UpDataFromInternet().getObject(UpDataFromInternet.faceMachinesConfig);
        assertEquals(PORT, saved.getPort());
        assertEquals(1, saved.getFaceMachines().size());
        assertEquals("127.0.12.31", saved.getFaceMachines().get(0).getIP());
        assertEquals(5, saved.getFaceMachines().get(0).getMaxSupportFaceNum());
    }
}
