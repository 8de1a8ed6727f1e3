package cn.com.zalrifen.qushangxue.attendance;

import android.app.Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cn.com.zalrifen.qushangxue.attendance.domain.MachineBaseInfo;
import cn.com.zalrifen.qushangxue.attendance.domain.Rosters;
import cn.com.zalrifen.qushangxue.attendance.enums.GetDataType;
import cn.com.zalrifen.qushangxue.attendance.greendao.DataBaseTools;
import cn.com.zalrifen.qushangxue.attendance.service.UpDataFromInternet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start-up chain against the platform stand-in. */
public class StartUpTest extends AppTestBase {

    private static List<String> rosterNames() {
        MachineBaseInfo info = DataBaseTools.Companion.getMachineBaseInfoByDataBase("10001");
        List<String> names = new ArrayList<>();
        if (info != null) {
            for (Rosters r : info.getRosters()) {
                names.add(r.getName());
            }
        }
        return names;
    }

    @Test
    public void startUpStoresThePlatformsRostersAndShowsThem() throws Exception {
        configure("10001", "123456");
        MainActivity app = startApp();
        runUntil("rosters stored", 60000, () -> rosterNames().size() == 4);
        runUntil("status panel", 60000, () -> screen().contains("用户数据已更新") && screen().contains("开放时间更新成功"));
        assertTrue(app.tv_dataverdion.getText().toString().contains("班级数据已更新"));

        // a second fetch with unchanged data gets 304 and keeps what is stored
        assertEquals(GetDataType.NO_NEED_UPDATA, new UpDataFromInternet().getUserData(app));
        assertEquals(4, rosterNames().size());

        // a roster removed on the platform is removed here
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(platformData.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        data.getAsJsonArray("Rosters").remove(2);
        Files.write(platformData.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        platformData.setLastModified(System.currentTimeMillis() + 2000);
        assertEquals(GetDataType.SUCCESS, new UpDataFromInternet().getUserData(app));
        assertEquals(3, rosterNames().size());
        assertTrue(!rosterNames().contains("李小红"));
    }

    @Test
    public void aWrongPasswordBringsTheSettingsDialog() throws Exception {
        configure("10001", "654321");
        startApp();
        runUntil("settings dialog", 60000, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains("考勤机ID");
        });
    }
}
