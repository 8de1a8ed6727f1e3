package cn.com.zalrifen.qushangxue.attendance;

import android.app.AlarmManager;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import cn.com.zalrifen.qushangxue.attendance.interfaces.Const;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The minute tick (TIME_TICK, MyTimeChangeReceiver, message 3): the clock text and the app restart
 * at 00:00 and 06:00. The machine's clock is not touched: the JVM's time zone is set so that the
 * wall clock reads the slot's time now.
 */
public class ScheduledRestartTest extends AppTestBase {
    private TimeZone zone;
    private long offset;

    @Before
    public void saveZone() {
        zone = TimeZone.getDefault();
        File[] flags = new File(Const.FILE_NAME_MY_SP).listFiles((d, n) -> n.startsWith("sp_toDay_needRestart_"));
        for (int i = 0; flags != null && i < flags.length; i++) {
            flags[i].delete();
        }
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** From now on the local time is h:m:s (and runs on). */
    private void localTimeNow(int h, int m, int s) {
        long target = ((h * 60L + m) * 60 + s) * 1000;
        offset = Math.floorMod(target - System.currentTimeMillis(), 86400000L);
        if (offset >= 43200000L) {
            offset -= 86400000L;
        }
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
    }

    /** The alarms that relaunch MainActivity. */
    static int restartAlarms() {
        int n = 0;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (a.operation != null && shadowOf(a.operation).isActivity()
                    && MainActivity.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                n++;
            }
        }
        return n;
    }

    private static void minuteTick() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
    }

    @Test
    public void theSixOClockTickRestartsTheApp() throws Exception {
        localTimeNow(5, 59, 20);
        trapExit();
        MainActivity app = startApp();
        assertTrue(app.tv_time_main.getText().toString().endsWith("05:59"));
        runUntil("06:00", 45000, () -> new SimpleDateFormat("HH:mm").format(new Date()).equals("06:00"));
        assertEquals(0, restartAlarms());

        minuteTick();
        runUntil("the restart", 10000, () -> restartAlarms() == 1);
        assertTrue(exits.contains(0));
        assertTrue(app.tv_time_main.getText().toString().endsWith("06:00"));
    }

    @Test
    public void eachSlotRestartsTheAppOnlyOnceADay() throws Exception {
        localTimeNow(0, 0, 3);
        trapExit();
        startApp();
        runUntil("the restart at 00:00", 20000, () -> restartAlarms() == 1);

        // the relaunched app, still at 00:00, and the next tick of that minute: no second restart
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        exits.clear();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        minuteTick();
        long end = System.currentTimeMillis() + 3000;
        runUntil("3 s", 5000, () -> System.currentTimeMillis() > end);
        assertTrue(again.tv_time_main.getText().toString().endsWith("00:00"));
        assertEquals(0, restartAlarms());
        assertTrue(exits.isEmpty());

        // 06:00 of the same day is a slot of its own
        TimeZone.setDefault(new SimpleTimeZone((int) (offset + 6 * 3600000L), "test+6"));
        Robolectric.buildActivity(MainActivity.class).setup();
        runUntil("the restart at 06:00", 10000, () -> restartAlarms() == 1);
    }
}
