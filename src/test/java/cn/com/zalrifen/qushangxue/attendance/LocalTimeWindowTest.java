package cn.com.zalrifen.qushangxue.attendance;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import cn.com.zalrifen.qushangxue.attendance.domain.LocaTimeDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDevDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinExtraValue;
import cn.com.zalrifen.qushangxue.attendance.enums.WeekDayType;
import cn.com.zalrifen.qushangxue.attendance.greendao.DataBaseTools;
import cn.com.zalrifen.qushangxue.attendance.service.Tools;
import cn.com.zalrifen.qushangxue.attendance.service.UpDataFromInternet;
import cn.com.zalrifen.qushangxue.attendance.view.FlowLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A local time window set on its screen is what the card check-in applies after the restart. */
public class LocalTimeWindowTest extends SettingsTestBase {

    /** A door controller as the door screen saves it (it need not answer: a configured door is what counts). */
    private static void configureDoor() {
        UpDataFromInternet store = new UpDataFromInternet();
        store.saveObject(UpDataFromInternet.menJinExtralValue, new MenJinExtraValue(5, 61170, 61171));
        store.saveObject(UpDataFromInternet.hasMenJin, new ArrayList<>(Arrays.asList(
                new MenJinDevDomain("127.0.0.117", "255.255.255.0", "127.0.0.1", 223999117, "00:00:00:00:01:17"))));
        store.saveObject(UpDataFromInternet.defaultGateWay, "127.0.0.1");
    }

    /** Sets the picker that the click opened and confirms it. */
    private void pickTime(String field, String hhmm) throws InterruptedException {
        click(field);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(Integer.parseInt(hhmm.substring(0, 2)), Integer.parseInt(hhmm.substring(3)));
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        pass(300);
    }

    @Test
    public void aSwipeOutsideTheLocalWindowIsRefusedAfterTheRestart() throws Exception {
        configure("10001", "123456");
        configureDoor();
        trapExit();
        startReady();
        String today = WeekDayType.getWeekDayByID(Tools.getWeekDayNum()).getWeekDayName();
        boolean morning = new SimpleDateFormat("HH:mm").format(new Date()).compareTo("12:00") < 0;
        String from = morning ? "23:00" : "00:00";
        String to = morning ? "23:59" : "00:01";

        click("iv_wifi_main");
        click("高级设置");
        click("cb_opendoor_setting");
        click("cb_use_loca_time_limit_setting");
        click("btn_loca_time_setting");
        openStarted();
        click(today);
        View row = find(today);
        while (first(row, ImageView.class) == null) {
            row = (View) row.getParent();
        }
        click(first(row, ImageView.class), "iv_add_new_loca_time of " + today);
        pickTime("ll_start_time", from);
        pickTime("ll_end_time", to);
        click("确定");
        assertTrue(shown().contains(from) && shown().contains(to));
        click("保存");
        closeScreen();
        click("确定");
        click("确定");

        relaunch();
        List<LocaTimeDomain> saved = DataBaseTools.Companion.getAllLocaTime("10001");
        assertEquals(7, saved.size());
        waitReady();
        swipe("2000000001");
        runUntil("the refusal", 10000, () -> spoken().contains("此时禁止通行"));
        assertTrue(toasted("张小明此时禁止通行"));

        // a day's time layout also takes a child added in code with no params of its own
        FlowLayout times = new FlowLayout(RuntimeEnvironment.getApplication(), null);
        times.addView(new TextView(RuntimeEnvironment.getApplication()));
        times.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
    }
}
