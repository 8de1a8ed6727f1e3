package cn.com.zalrifen.qushangxue.attendance;

import android.app.Service;
import android.os.Environment;

import com.bririrel.jsx.keepaliveheart.service.KeepAliveHeartService;

import org.junit.Test;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The keep-alive watchdog: MainActivity's heart client and KeepAliveHeartService, which the app
 * starts by an implicit intent (started here as the launcher does; under Robolectric it shares
 * the app's process, so both write the one ELogger file, the service's keepHeart.txt).
 */
public class KeepAliveHeartTest extends AppTestBase {
    private KeepAliveHeartService service;

    /** Starts the services the app asked for, as the launcher does, and keeps the keep-alive service. */
    private void startRequested() {
        for (ServiceController<? extends Service> s : startRequestedServices()) {
            if (s.get() instanceof KeepAliveHeartService) {
                service = (KeepAliveHeartService) s.get();
            }
        }
    }

    private static String heartLog() throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "ZalrifenKeepHeart/keepHeart.txt");
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** Waits without running the main looper: the app is hung or gone, the service runs on. */
    private static void waitWhileAppStands(String what, long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(100);
        }
    }

    private static boolean logHas(String s) {
        try {
            return heartLog().contains(s);
        } catch (Exception e) {
            return false;
        }
    }

    private void setLastHeart(long time) throws Exception {
        Field f = KeepAliveHeartService.class.getDeclaredField("lastHeartTime");
        f.setAccessible(true);
        f.setLong(service, time);
    }

    @Test
    public void lateHeartMakesTheServiceScheduleTheRestart() throws Exception {
        startApp();
        startRequested();
        runUntil("a heart at the service", 30000, () -> logHas("收到正常心跳...launcherActivityPath:" + MainActivity.class.getName()));
        // the service's log reaches the app through the client's listener
        runUntil("the service's log in the app", 15000, () -> logHas("守护线程消息      收到正常心跳"));
        assertEquals(0, ScheduledRestartTest.restartAlarms());

        // the main thread hangs: no more hearts
        waitWhileAppStands("the restart", 25000, () -> ScheduledRestartTest.restartAlarms() == 1);
        assertTrue(heartLog().contains("isHeartTimeOut:true"));
    }

    @Test
    public void afterTheExitHeartOnlyALongSilenceRestarts() throws Exception {
        startApp();
        startRequested();
        runUntil("a heart at the service", 30000, () -> logHas("收到正常心跳"));

        // leaving the main screen (auto restart off): exit heart, then System.exit
        trapExit();
        try {
            controller.pause();
        } catch (SecurityException expected) {
        }
        assertTrue(exits.contains(0));
        waitWhileAppStands("the exit heart at the service", 15000, () -> logHas("收到退出心跳"));

        // 15 s without a heart would restart a hung app; after the exit heart it does not
        setLastHeart(System.currentTimeMillis() - 15000);
        Thread.sleep(7000);
        assertEquals(0, ScheduledRestartTest.restartAlarms());

        // more than 180 s of silence restarts it
        setLastHeart(System.currentTimeMillis() - 181000);
        waitWhileAppStands("the restart", 8000, () -> ScheduledRestartTest.restartAlarms() == 1);
    }
}
