package cn.com.zalrifen.qushangxue.attendance.greendao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import cn.com.zalrifen.qushangxue.attendance.domain.MachineBaseInfo;
import cn.com.zalrifen.qushangxue.attendance.domain.Rosters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The database that MyApplication opens: every table created, rosters saved and read back with their list columns. */
@RunWith(RobolectricTestRunner.class)
public class DataBaseTest {

    @Test
    public void rostersAreSavedAndReadBackPerTerminal() {
        MachineBaseInfo info = new MachineBaseInfo("ID-1", 7, "2026-12-17 08:00:00", 1, null, 6000, "10001");
        Rosters roster = new Rosters(5, "张小明", "张小明", 2, new ArrayList<>(Arrays.asList("2000000001", "2000000009")),
                new ArrayList<>(), new ArrayList<>(Collections.singletonList("妈妈")), new ArrayList<>(),
                new ArrayList<>(Collections.singletonList(11)), "2016-03-15", "10001", 1);
        info.setRosters(new ArrayList<>(Collections.singletonList(roster)));
        DataBaseTools.Companion.saveData2DataBase("10001", info);

        MachineBaseInfo back = DataBaseTools.Companion.getMachineBaseInfoByDataBase("10001");
        assertEquals(7, back.getDataVersion());
        Rosters r = back.getRosters().get(0);
        assertEquals("张小明", r.getName());
        assertEquals(Arrays.asList("2000000001", "2000000009"), r.getICCards());
        assertEquals(Collections.singletonList(11), r.getUserGroupIDs());
        assertNull(DataBaseTools.Companion.getMachineBaseInfoByDataBase("10002"));
    }
}
