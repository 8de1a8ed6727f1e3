package cn.com.zalrifen.qushangxue.attendance;

import android.app.Activity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The camera settings screen (the other settings screens open in the tests of their jobs) opens from the main screen and closes again. */
public class SettingsScreensTest extends SettingsTestBase {

    @Test
    public void theCameraScreenOpensAndCloses() throws Exception {
        configure("10001", "123456");
        startReady();
        click("iv_wifi_main");
        assertTrue(shown().contains("高级设置"));
        click("高级设置");
        click("cb_use_hk_camera_setting");
        click("btn_use_hk_camera_setting");
        Activity screen = openStarted();
        assertEquals("HKCameraConfigActivity", screen.getClass().getSimpleName());
        assertEquals("配置摄像头", screen.getTitle().toString());
        closeScreen();
        assertTrue("main screen gone after the camera screen", !app.isFinishing() && exits.isEmpty());
        click("确定");
        assertTrue(shown().contains("高级设置"));
    }
}
