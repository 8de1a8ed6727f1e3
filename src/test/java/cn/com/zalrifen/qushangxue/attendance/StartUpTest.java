package cn.com.zalrifen.qushangxue.attendance;

import org.junit.Test;

import cn.com.zalrifen.qushangxue.attendance.domain.MachineBaseInfo;
import cn.com.zalrifen.qushangxue.attendance.greendao.DataBaseTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start-up chain against the platform stand-in. */
public class StartUpTest extends AppTestBase {

    private int rosterCount() {
        MachineBaseInfo info = DataBaseTools.Companion.getMachineBaseInfoByDataBase("10001");
        return info == null ? -1 : info.getRosters().size();
    }

    @Test
    public void startUpStoresThePlatformsRostersAndShowsThem() throws Exception {
        configure("10001", "123456");
        MainActivity app = startApp();
        runUntil("rosters stored", 60000, () -> rosterCount() == 4);
        runUntil("status panel", 60000, () -> screen().contains("用户数据已更新") && screen().contains("开放时间更新成功"));
        assertTrue(app.tv_dataverdion.getText().toString().contains("班级数据已更新"));
    }
}
