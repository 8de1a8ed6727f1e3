package cn.com.zalrifen.qushangxue.attendance;

import org.junit.Test;

import cn.com.zalrifen.qushangxue.attendance.domain.MachineBaseInfo;
import cn.com.zalrifen.qushangxue.attendance.domain.NewSetting;
import cn.com.zalrifen.qushangxue.attendance.greendao.DataBaseTools;
import cn.com.zalrifen.qushangxue.attendance.service.UpDataFromInternet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The settings dialog: terminal ID, password and shutdown card saved, the app restarted with them. */
public class SettingDialogTest extends SettingsTestBase {

    private static int rosterCount(String icid) {
        MachineBaseInfo info = DataBaseTools.Companion.getMachineBaseInfoByDataBase(icid);
        return info == null ? -1 : info.getRosters().size();
    }

    @Test
    public void aChangedIdPasswordAndShutdownCardAreUsedAfterTheRestart() throws Exception {
        editPlatformData("\"Terminals\": [", "\"Terminals\": [{\"ICID\": \"10002\", \"Password\": \"654321\", \"TypeID\": 1,"
                + " \"NetType\": 0, \"FaceMacthValue\": 6000, \"Status\": {\"HeadType\": 3, \"IsOpenRFID\": false,"
                + " \"IsEnableSamplingFace\": 0, \"CardMaker\": {\"MakerID\": 1, \"MakerName\": \"HK\"}}, \"Commands\": []},");
        configure("10001", "123456");
        trapExit();
        startReady();
        assertEquals(4, rosterCount("10001"));

        click("iv_wifi_main");
        type("met_attendacenum_setting", "10002");
        type("met_attendacepwd_setting", "654321");
        click("met_shutdownnum_setting");
        swipe("3000000009");
        click("确定");
        runUntil("the restart", 10000, () -> !exits.isEmpty());
        runUntil("the announcement", 10000, () -> spoken().contains("设置完成,应用即将重启"));
        assertEquals("the old terminal's data is deleted", -1, rosterCount("10001"));

        relaunch();
        waitReady();
        assertTrue(screen().contains("本机ID:10002"));
        assertEquals(4, rosterCount("10002"));
        swipe("3000000009");
        runUntil("the shutdown card's effect", 10000, () -> spoken().contains("正在关机"));
    }

    @Test
    public void anInvalidIdIsRefusedAndNothingSaved() throws Exception {
        configure("10001", "123456");
        trapExit();
        startReady();
        click("iv_wifi_main");
        type("met_attendacenum_setting", "10a01");
        assertTrue(toasted("输入的ID不合法"));
        type("met_attendacepwd_setting", "654321");
        click("确定");
        runUntil("the restart", 10000, () -> !exits.isEmpty());
        NewSetting saved = (NewSetting) new UpDataFromInternet().getObject(UpDataFromInternet.setting);
        assertEquals("10001", saved.getICID());
        assertEquals("123456", saved.getPassword());
    }
}
