package cn.com.zalrifen.qushangxue.attendance;

import android.app.Activity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Each settings screen opens from the main screen and closes again (its layout and resources with it). */
public class SettingsScreensTest extends SettingsTestBase {

    @Test
    public void eachSettingsScreenOpensAndCloses() throws Exception {
        configure("10001", "123456");
        editPlatformData("\"IsOpenRFID\": false", "\"IsOpenRFID\": true");
        startReady();
        click("iv_wifi_main");
        assertTrue(shown().contains("高级设置"));
        click("高级设置");
        // box that shows the button (or none), button, screen, title it shows
        String[][] screens = {
                {"cb_opendoor_setting", "btn_config_menjin", "MenJinConfig_WeiGeng", "配置门禁"},
                {"cb_use_loca_time_limit_setting", "btn_loca_time_setting", "LocaTimeSettingActivity", "配置本地考勤时间"},
                {null, "btn_other_module_config", "OtherModuleArgumentsConfigActivity", "配置模块参数"},
                {"cb_rfid_check_setting", "btn_rfid_config_menjin", "RFIDConfigActivity", "配置RFID考勤"},
                {"cb_use_face_atten_setting", "btn_use_face_atten_setting", "FaceMachineConfigActivity", "配置人脸考勤设备"},
                {"cb_use_hk_camera_setting", "btn_use_hk_camera_setting", "HKCameraConfigActivity", "配置摄像头"},
        };
        for (String[] s : screens) {
            if (s[0] != null) {
                click(s[0]);
            }
            click(s[1]);
            Activity screen = openStarted();
            assertEquals(s[2], screen.getClass().getSimpleName());
            assertTrue(s[3], screen.getTitle().toString().equals(s[3]) || texts(screen.getWindow().getDecorView()).contains(s[3]));
            closeScreen();
            assertTrue("main screen gone after " + s[2], !app.isFinishing() && exits.isEmpty());
        }
        click("确定");
        assertTrue(shown().contains("高级设置"));
    }
}
