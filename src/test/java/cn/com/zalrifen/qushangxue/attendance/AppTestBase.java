package cn.com.zalrifen.qushangxue.attendance;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import cn.com.zalrifen.qushangxue.attendance.domain.MachineTypeDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.NewSetting;
import cn.com.zalrifen.qushangxue.attendance.service.UpDataFromInternet;
import stubs.hosts.PlatformServer;
import stubs.launcher.Device;
import stubs.launcher.HostContextImpl;
import stubs.launcher.HostEnvironment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Hosts the app as the launcher does, against the platform stand-in on the port that surefire's
 * platform.url names, with a fresh copy of the sample data for each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostContextImpl.class, HostEnvironment.class})
public abstract class AppTestBase {
    protected PlatformServer platform;
    protected File platformData;
    protected File platformOut;
    protected ActivityController<MainActivity> controller;

    @Before
    public void startPlatform() throws IOException {
        File dir = Files.createTempDirectory("platform").toFile();
        platformData = new File(dir, "platform.json");
        Files.copy(new File("stubs/hosts/data/platform.json").toPath(), platformData.toPath());
        platformOut = new File(dir, "out");
        System.setProperty("platform.out", platformOut.getPath());
        platform = PlatformServer.start(Integer.parseInt(System.getProperty("platform.port")), platformData);
        Device.setUp();
    }

    @After
    public void stopPlatform() {
        platform.stop();
        if (System.getSecurityManager() != null) {
            System.setSecurityManager(null);
        }
    }

    /** The statuses of the System.exit calls that trapExit turned away. */
    protected final List<Integer> exits = new CopyOnWriteArrayList<>();

    /** From here on, System.exit (the app's restart and exit paths) is recorded instead of ending the JVM. */
    @SuppressWarnings("removal")
    protected void trapExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("System.exit(" + status + ") trapped by the test");
            }
        });
    }

    /** Saves the terminal's settings as the settings dialog does. */
    protected void configure(String icid, String password) {
        new UpDataFromInternet().saveObject(UpDataFromInternet.setting, new NewSetting(icid, password, "",
                false, new MachineTypeDomain(1), false, null, false, false, false, false, false, false, false, false, false));
    }

    /** Changes the platform's data file as a user editing it would. */
    protected void editPlatformData(String from, String to) throws IOException {
        String s = new String(Files.readAllBytes(platformData.toPath()), StandardCharsets.UTF_8);
        if (!s.contains(from)) {
            fail("platform data has no " + from);
        }
        Files.write(platformData.toPath(), s.replace(from, to).getBytes(StandardCharsets.UTF_8));
        platformData.setLastModified(System.currentTimeMillis() + 2000);
    }

    protected MainActivity startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Device.showSurfaces(controller.get().getWindow().getDecorView());
        return controller.get();
    }

    /** Runs the main looper in real time until the condition holds. */
    protected void runUntil(String what, long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            long t0 = System.currentTimeMillis();
            Thread.sleep(20);
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(System.currentTimeMillis() - t0));
            } catch (SecurityException e) {
                if (exits.isEmpty()) {
                    throw e;
                }
            }
        }
    }

    /** The texts of the visible views under a root, one a line. */
    protected static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView) {
                sb.append(((TextView) v).getText()).append('\n');
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    protected String screen() {
        return texts(controller.get().getWindow().getDecorView());
    }
}
