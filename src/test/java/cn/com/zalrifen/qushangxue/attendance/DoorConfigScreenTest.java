package cn.com.zalrifen.qushangxue.attendance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.hosts.DoorControllerStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The door configuration screen, opened from the expert settings as a user does, and what it saves at the next start. */
public class DoorConfigScreenTest extends AppTestBase {
    private DoorControllerStub a;
    private DoorControllerStub b;

    @Before
    public void broadcastAddress() {
        System.setProperty("menjin.broadcast.address", DoorControllersTest.BROADCAST);
    }

    @After
    public void closeControllers() throws Exception {
        DoorControllersTest.endProcess(controller);
        controller = null;
        if (a != null) a.close();
        if (b != null) b.close();
    }

    /** The showing dialog (latest first) whose texts contain the text. */
    static Dialog dialogWith(String text) {
        List<Dialog> l = ShadowDialog.getShownDialogs();
        for (int i = l.size() - 1; i >= 0; i--) {
            Dialog d = l.get(i);
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) return d;
        }
        return null;
    }

    static void views(View v, int id, List<View> out) {
        if (v.getId() == id) out.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            views(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Picks the first name offered for each door of the device in its row of the list. */
    void nameDoors(ListView list, int row) throws InterruptedException {
        list.getAdapter().getView(row, null, list).findViewById(R.id.btn_setname_devlist).performClick();
        idle(200);
        AlertDialog names = (AlertDialog) dialogWith("设置名称");
        List<View> buttons = new ArrayList<>();
        views(names.getWindow().getDecorView(), R.id.btn_setname, buttons);
        for (View button : buttons) {
            button.performClick();
            idle(200);
            shadowOf((AlertDialog) dialogWith("候选名称")).clickOnItem(0);
            idle(200);
        }
        names.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(200);
    }

    @Test
    public void theScreensSaveIsReadAtTheNextStart() throws Exception {
        a = DoorControllerStub.start(223001141L, "127.0.11.41");
        b = DoorControllerStub.start(223001142L, "127.0.11.42");
        startApp();
        ActivityController<MainActivity> first = controller;
        trapExit();

        // a new terminal: its start stops where it reads the settings, which ask for its ID;
        // expert settings: door control on, "配置门禁"; the launcher starts the screen it asks for
        runUntil("the start waiting for its settings", 60000, () -> screen().contains("个文件,初始化完成"));
        idle(500);
        runUntil("the settings", 5000, () -> dialogWith("高级设置") != null);
        Dialog settings = dialogWith("高级设置");
        firstEditText(settings.findViewById(R.id.met_attendacenum_setting)).setText("10001");
        firstEditText(settings.findViewById(R.id.met_attendacepwd_setting)).setText("123456");
        settings.findViewById(R.id.tv_expert_setting).performClick();
        runUntil("the expert settings", 5000, () -> dialogWith("启用门禁") != null);
        AlertDialog expert = (AlertDialog) dialogWith("启用门禁");
        expert.findViewById(R.id.cb_opendoor_setting).performClick();
        idle(300);
        expert.findViewById(R.id.btn_config_menjin).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller.pause().stop();
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(MenJinConfig_WeiGeng.class, intent).setup();
        MenJinConfig_WeiGeng cfg = (MenJinConfig_WeiGeng) screen.get();

        // the gateway it asks for, then the two controllers it finds
        runUntil("the gateway question", 10000, () -> dialogWith("设置网关") != null);
        AlertDialog gateway = (AlertDialog) dialogWith("设置网关");
        firstEditText(gateway.getWindow().getDecorView()).setText("127.0.0.1");
        gateway.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runUntil("the controllers found", 15000, () -> cfg.menJinDevDomains.size() == 2
                && cfg.menJinDevDomains.get(0).getJinDoorDomains().size() == 2
                && cfg.menJinDevDomains.get(1).getJinDoorDomains().size() == 2);

        // name the doors, choose both controllers and the door this terminal opens, the report port; save
        ListView list = cfg.findViewById(R.id.lv_dev_config);
        for (int row = 0; row < 2; row++) {
            list.getAdapter().getView(row, null, list).findViewById(R.id.cb_choice_devlist).performClick();
            nameDoors(list, row);
        }
        cfg.findViewById(R.id.btn_setcanopendoor_config).performClick();
        idle(200);
        AlertDialog canOpen = (AlertDialog) dialogWith("选择可以开启的门");
        assertTrue(texts(canOpen.getWindow().getDecorView()).contains("1 号门[ 127.0.11.41 ]"));
        shadowOf(canOpen).clickOnItem(0);
        canOpen.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((EditText) cfg.findViewById(R.id.et_serverport_config)).setText("61121");
        cfg.findViewById(R.id.btn_save_config).performClick();
        idle(200);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // back to the settings, which restart the app
        cfg.finish();
        screen.pause().stop().destroy();
        controller.restart().resume();
        expert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((AlertDialog) settings).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runUntil("the restart", 10000, () -> !exits.isEmpty());
        DoorControllersTest.endProcess(first);

        // the next start: the doors as named, online; the report server set; a swipe opens the chosen door
        startApp();
        runUntil("the doors online", 60000, () -> screen().contains("1 号门 在线") && screen().contains("2 号门 在线")
                && screen().contains("3 号门 在线") && screen().contains("4 号门 在线"));
        assertEquals("127.0.0.2:61121", a.reportServer());
        assertEquals("127.0.0.2:61121", b.reportServer());
        DoorControllersTest.swipe("2000000002");
        runUntil("the chosen door opened", 10000, () -> !a.openings().isEmpty());
        idle(1500);
        assertEquals(Collections.singletonList(1), a.openings());
        assertEquals(Collections.emptyList(), b.openings());
    }

    static EditText firstEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = firstEditText(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }
}
