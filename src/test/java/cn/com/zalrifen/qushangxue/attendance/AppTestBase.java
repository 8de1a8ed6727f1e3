package cn.com.zalrifen.qushangxue.attendance;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import cn.com.zalrifen.qushangxue.attendance.domain.MachineTypeDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.NewSetting;
import cn.com.zalrifen.qushangxue.attendance.service.UpDataFromInternet;
import stubs.hosts.DoorControllerStub;
import stubs.hosts.PlatformServer;
import stubs.launcher.Device;
import stubs.launcher.HostContextImpl;
import stubs.launcher.HostEnvironment;

import static org.junit.Assert.assertEquals;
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

    /**
     * Gives this test a keep-alive port of its own (the manifest's KeepAlivePort, 65100 on the
     * device), so the app's heart client and KeepAliveHeartService never meet another run's.
     */
    @Before
    public void keepAlivePort() throws IOException {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        for (ServiceInfo si : shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).services) {
            if (si.metaData != null && si.metaData.containsKey("KeepAlivePort")) {
                si.metaData.putInt("KeepAlivePort", port);
            }
        }
    }

    @After
    public void stopPlatform() {
        try {
            endApp();
        } finally {
            platform.stop();
            // the app's crash handler ends the process: a thread of the ended app failing later no longer ends the test JVM
            Thread.setDefaultUncaughtExceptionHandler(null);
            if (System.getSecurityManager() != null) {
                System.setSecurityManager(null);
            }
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

    /** Ends the app as its exit does: the activity leaves (System.exit trapped) and is destroyed, its workers stopped. */
    protected void endApp() {
        if (controller == null) {
            return;
        }
        trapExit();
        try {
            controller.pause();
        } catch (RuntimeException e) {
            if (exits.isEmpty()) {
                throw e;
            }
        }
        try {
            controller.stop().destroy();
        } catch (RuntimeException e) {
            // an app that ended itself (an exit or a restart) has already stopped its work
            if (exits.isEmpty()) {
                throw e;
            }
        }
        controller = null;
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
        // an exit or restart the app asks for on its own (e.g. the video sender's restart) is recorded, not the JVM's end
        trapExit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Starts the services the app asked Android to start (by class or by action), as the launcher does; returns them. */
    protected static List<ServiceController<? extends Service>> startRequestedServices() {
        List<ServiceController<? extends Service>> started = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
            try {
                started.add(Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().startCommand(0, 1));
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        return started;
    }

    /** Runs the app for a while; the openings of the controller must stay as they are. */
    protected void noOpeningFor(DoorControllerStub c, long ms) throws InterruptedException {
        List<Integer> before = c.openings();
        long end = System.currentTimeMillis() + ms;
        runUntil("the time to pass", ms + 5000, () -> !before.equals(c.openings()) || System.currentTimeMillis() > end);
        assertEquals(before, c.openings());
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
