package cn.com.zalrifen.qushangxue.attendance;

import android.widget.EditText;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.com.zalrifen.qushangxue.attendance.domain.LocaTimeDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MachineBaseInfo;
import cn.com.zalrifen.qushangxue.attendance.domain.MachineTypeDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.NewSetting;
import cn.com.zalrifen.qushangxue.attendance.enums.WeekDayType;
import cn.com.zalrifen.qushangxue.attendance.greendao.DataBaseTools;
import cn.com.zalrifen.qushangxue.attendance.interfaces.Const;
import cn.com.zalrifen.qushangxue.attendance.service.UpDataFromInternet;
import cn.com.zalrifen.qushangxue.attendance.service.getHead.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The expert settings' backup, restore and factory reset. */
public class BackupRestoreTest extends SettingsTestBase {

    private static NewSetting setting() {
        return (NewSetting) new UpDataFromInternet().getObject(UpDataFromInternet.setting);
    }

    private static int rosterCount() {
        MachineBaseInfo info = DataBaseTools.Companion.getMachineBaseInfoByDataBase("10001");
        return info == null ? -1 : info.getRosters().size();
    }

    /** Confirms the factory reset with the given answer. */
    private void factoryReset(String answer) throws InterruptedException {
        click("btn_reset_config_menjin");
        assertTrue(shown().contains("输入 \"y\" 确认操作"));
        typeInTopWindow(answer);
        click("恢复设置");
    }

    @Test
    public void settingsBackedUpAreBackAfterAFactoryResetAndTheRestore() throws Exception {
        // a terminal whose settings differ from the defaults: a shutdown card, no time limit, a
        // local time window on Mondays
        new UpDataFromInternet().saveObject(UpDataFromInternet.setting, new NewSetting("10001", "123456", "3000000001",
                false, new MachineTypeDomain(1), false, null, false, false, false, false, false, false, true, false, false));
        List<LocaTimeDomain> week = new ArrayList<>();
        for (WeekDayType day : WeekDayType.values()) {
            LocaTimeDomain d = new LocaTimeDomain(day, "10001", day == WeekDayType.Monday);
            if (day == WeekDayType.Monday) {
                d.addNewTime(new LocaTimeDomain.LocaTimeDay("07:00", "09:00"));
            }
            week.add(d);
        }
        DataBaseTools.Companion.saveAllLocatime(week);
        trapExit();
        startReady();

        click("iv_wifi_main");
        click("高级设置");
        click("btn_backup_config_menjin");
        runUntil("the backup's result", 10000, () -> shown().contains("备份结果：导出完成"));
        click("确定");
        File[] backups = new File(Const.FILE_NAME_BACK_UP_POS_DIR).listFiles();
        assertEquals(1, backups.length);
        assertTrue(backups[0].getName().startsWith("backUpSetting_ICID_10001_"));
        factoryReset("y");

        relaunch();
        runUntil("the settings dialog after the reset", 60000, () -> shown().contains("高级设置"));
        assertNull(setting());
        click("高级设置");
        click("btn_restore_config_menjin");
        click(backups[0].getName());
        assertTrue(shown().contains("即将进行数据恢复"));
        click("恢复");
        runUntil("the restore's result", 10000, () -> shown().contains("恢复结果：导入完成"));
        click("确定");

        relaunch();
        waitReady();
        assertEquals(4, rosterCount());
        NewSetting restored = setting();
        assertEquals("123456", restored.getPassword());
        assertEquals("3000000001", restored.getShutDownCard());
        assertTrue(restored.isNotUseTimeLimit());
        List<LocaTimeDomain> days = DataBaseTools.Companion.getAllLocaTime("10001");
        assertEquals(7, days.size());
        for (LocaTimeDomain d : days) {
            assertEquals(d.getWeekDayType().toString(), d.getWeekDayType() == WeekDayType.Monday, d.isOpen());
        }
    }

    @Test
    public void aFactoryResetClearsTheTerminalsDataOnlyWhenConfirmed() throws Exception {
        configure("10001", "123456");
        trapExit();
        startReady();
        assertEquals(4, rosterCount());
        File heads = new File(Utils.getPathByType(Utils.TYPE_PIC.IMAGE_HEAD));
        runUntil("the head photos", 30000, () -> heads.list() != null && heads.list().length > 0);
        click("iv_wifi_main");
        click("高级设置");
        factoryReset("n");
        pass(1000);
        assertTrue("no restart without \"y\"", exits.isEmpty());
        factoryReset("Y");

        relaunch();
        runUntil("the settings dialog after the reset", 60000, () -> shown().contains("高级设置"));
        assertNull(setting());
        assertEquals(-1, rosterCount());
        String[] left = heads.list();
        assertTrue("head photos left: " + (left == null ? 0 : left.length), left == null || left.length == 0);
        assertEquals("", ((EditText) first(find("met_attendacenum_setting"), EditText.class)).getText().toString());
    }
}
