/*
 * Stand-in for the device and the user's hand: hosts the app under Robolectric as Android would
 * (MyApplication, then the launcher MainActivity), keeps the main looper running in real time,
 * starts the activities and services the app asks for, sends the system's minute tick
 * (TIME_TICK), prints what the screen shows (texts, a check box or radio button with [x] when
 * ticked, and the icons that have a content description) when it changes (and each toast as it
 * shows), and takes typed lines on standard input for a user's part:
 *   screen | click <id name or text>[#n] | type <id name> <text>  (a trailing \n presses Enter; on
 *   a spinner it picks the item showing that text; a number picker, e.g. a time picker's, takes the
 *   value typed into its field; id name "-" = the field without an id, as in a prompt) | back |
 *   wait <seconds> | quit
 * Card swipes come through the serial-port stand-in (the file named by -Dserial.port.file).
 */
package stubs.launcher;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import cn.com.zalrifen.qushangxue.attendance.MainActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostContextImpl.class, HostEnvironment.class}, qualifiers = "w1080dp-h1920dp")
public class Launcher {
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private String lastScreen = "";
    private int toasts;

    public static void main(String[] args) {
        setDefault("platform.url", "http://127.0.0.1:" + System.getProperty("platform.port", "18080"));
        setDefault("http.proxyHost", "127.0.0.1");
        setDefault("http.proxyPort", System.getProperty("platform.port", "18080"));
        setDefault("menjin.broadcast.address", "127.0.0.1");
        setDefault("serial.port.file", "target/serial-in");
        setDefault("device.storage", "target/device");
        JUnitCore.runClasses(Launcher.class).getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(0);
    }

    private static void setDefault(String key, String value) {
        if (System.getProperty(key) == null) {
            System.setProperty(key, value);
        }
    }

    @Test
    public void run() throws Exception {
        // read here: this class runs again inside Robolectric's class loader, with its own statics
        // unbuffered, a byte at a time: after a restart the next process reads the lines left
        Thread in = new Thread(() -> {
            try (InputStream r = new FileInputStream(FileDescriptor.in)) {
                ByteArrayOutputStream l = new ByteArrayOutputStream();
                for (int b; (b = r.read()) >= 0; ) {
                    if (b == '\n') {
                        lines.add(l.toString(StandardCharsets.UTF_8).trim());
                        l.reset();
                    } else {
                        l.write(b);
                    }
                }
            } catch (Exception ignored) {
            }
            lines.add("quit");
        }, "stdin");
        in.setDaemon(true);
        in.start();
        // the device's AlarmManager relaunches the app after the process ends: tell the start script
        File restart = new File(System.getProperty("device.storage"), "restart");
        restart.delete();
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
                if (a.operation != null && shadowOf(a.operation).isActivity()) {
                    try {
                        restart.createNewFile();
                    } catch (Exception ignored) {
                    }
                }
            }
        }));
        Device.setUp();
        activities.push(Robolectric.buildActivity(MainActivity.class).setup());
        long waitUntil = 0;
        long lastPrint = 0;
        long minute = System.currentTimeMillis() / 60000;
        while (true) {
            long t0 = System.currentTimeMillis();
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(System.currentTimeMillis() - t0));
            // the system's TIME_TICK at the start of every minute
            if (System.currentTimeMillis() / 60000 != minute) {
                minute = System.currentTimeMillis() / 60000;
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            }
            startRequested();
            if (System.currentTimeMillis() - lastPrint > 500) {
                lastPrint = System.currentTimeMillis();
                String screen = screen();
                if (!screen.equals(lastScreen)) {
                    lastScreen = screen;
                    System.out.println("---- screen ----\n" + screen + "----------------");
                }
            }
            // a toast is no window of its own here: printed when it shows
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("---- toast ----\n  " + ShadowToast.getTextOfLatestToast() + "\n----------------");
            }
            if (System.currentTimeMillis() < waitUntil) {
                continue;
            }
            String line = lines.poll();
            if (line == null || line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            String[] w = line.split("\\s+", 3);
            try {
                switch (w[0]) {
                    case "quit":
                        return;
                    case "screen":
                        System.out.print(screen());
                        break;
                    case "wait":
                        waitUntil = System.currentTimeMillis() + (long) (Double.parseDouble(w[1]) * 1000);
                        break;
                    case "back":
                        key(topRoot(), KeyEvent.KEYCODE_BACK);
                        break;
                    case "click": {
                        View v = find(line.substring(6).trim(), true);
                        System.out.println(v == null ? "no such view" : "clicked: " + click(v));
                        break;
                    }
                    case "type": {
                        View v = "-".equals(w[1]) ? unnamedField() : find(w[1], false);
                        if (v instanceof AdapterView) {
                            System.out.println(pick((AdapterView<?>) v, w.length > 2 ? w[2] : "") ? "picked" : "no such item");
                            break;
                        }
                        if (v instanceof ViewGroup) {
                            v = firstEditText(v);
                        }
                        if (!(v instanceof TextView)) {
                            System.out.println("no such text view");
                            break;
                        }
                        String text = w.length > 2 ? w[2] : "";
                        boolean enter = text.endsWith("\\n");
                        // a picker's field (NumberPicker, e.g. in a TimePicker) takes its text when the finger leaves it
                        boolean picker = v.getParent() instanceof NumberPicker;
                        if (picker) {
                            v.requestFocus();
                        }
                        ((TextView) v).setText(enter ? text.substring(0, text.length() - 2) : text);
                        if (enter) {
                            key(v, KeyEvent.KEYCODE_ENTER);
                        }
                        if (picker) {
                            v.clearFocus();
                        }
                        break;
                    }
                    default:
                        System.out.println("commands: screen, click <id|text>, type <id|-> <text>[\\n], back, wait <s>, quit");
                }
            } catch (RuntimeException e) {
                e.printStackTrace(System.out);
            }
        }
    }

    /** Starts what the app asked Android to start: activities on top of the stack, services. */
    private void startRequested() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        Intent intent;
        while ((intent = shadow.getNextStartedActivity()) != null) {
            Class<? extends Activity> cls = component(intent, Activity.class);
            if (cls != null) {
                activities.peek().pause().stop();
                activities.push(Robolectric.buildActivity(cls, intent).setup());
            }
        }
        while ((intent = shadow.getNextStartedService()) != null) {
            Class<? extends Service> cls = component(intent, Service.class);
            if (cls != null) {
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            }
        }
        while (activities.size() > 1 && activities.peek().get().isFinishing()) {
            activities.pop().pause().stop().destroy();
            activities.peek().restart().resume();
        }
    }

    @SuppressWarnings("unchecked")
    private <T> Class<? extends T> component(Intent intent, Class<T> type) {
        ComponentName c = intent.getComponent();
        if (c == null) {
            ResolveInfo r = type == Service.class
                    ? RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0)
                    : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (r == null) {
                return null;
            }
            c = new ComponentName(r.resolvePackageName == null ? RuntimeEnvironment.getApplication().getPackageName() : r.resolvePackageName,
                    r.serviceInfo != null ? r.serviceInfo.name : r.activityInfo.name);
        }
        try {
            return (Class<? extends T>) Class.forName(c.getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The root views of the windows, bottom first (the activity, then dialogs and pop-ups). */
    @SuppressWarnings("unchecked")
    public static List<View> roots() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> all = new ArrayList<>((List<View>) views.get(instance));
        all.removeIf(v -> v.getVisibility() != View.VISIBLE || v.getWindowToken() == null);
        return all;
    }

    private static View topRoot() throws Exception {
        List<View> r = roots();
        return r.get(r.size() - 1);
    }

    private static String screen() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (View root : roots()) {
            sb.append("[").append(root.getClass().getSimpleName()).append("]\n");
            texts(root, sb);
        }
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            String id = v.getId() > 0 ? name(v) : "";
            if (t.length() > 0 || (v instanceof EditText)) {
                sb.append("  ").append(id.isEmpty() ? "" : id + ": ")
                        .append(v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") : "").append(t)
                        .append(t.length() == 0 && hint != null ? "(" + hint + ")" : "").append('\n');
            }
        } else if (v instanceof ImageView && v.getContentDescription() != null) {
            sb.append("  ").append(name(v)).append(": [").append(v.getContentDescription()).append("]\n");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), sb);
            }
        }
    }

    private static String name(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** A visible view by id name, or (for clicks) by its text, in the top window first; "what#n" is the n-th such view. */
    private static View find(String what, boolean byText) throws Exception {
        int[] n = {1};
        int hash = what.lastIndexOf('#');
        if (hash > 0 && what.substring(hash + 1).matches("\\d+")) {
            n[0] = Integer.parseInt(what.substring(hash + 1));
            what = what.substring(0, hash);
        }
        List<View> r = roots();
        for (int i = r.size() - 1; i >= 0; i--) {
            View v = find(r.get(i), what, byText, n);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View find(View v, String what, boolean byText, int[] n) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if ((v.getId() > 0 && what.equals(name(v)))
                || (byText && v instanceof TextView && what.equals(((TextView) v).getText().toString().trim()))) {
            if (--n[0] == 0) {
                return v;
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), what, byText, n);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Picks the first item whose shown texts contain text, as choosing it in a spinner's drop-down does. */
    private static boolean pick(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder sb = new StringBuilder();
            texts(list.getAdapter().getView(i, null, list), sb);
            if (sb.toString().contains(text)) {
                list.setSelection(i);
                return true;
            }
        }
        return false;
    }

    /** The text field without an id (a prompt's), in the top window first. */
    private static View unnamedField() throws Exception {
        List<View> r = roots();
        for (int i = r.size() - 1; i >= 0; i--) {
            Deque<View> views = new ArrayDeque<>();
            views.add(r.get(i));
            while (!views.isEmpty()) {
                View v = views.poll();
                if (v.getVisibility() != View.VISIBLE) {
                    continue;
                }
                if (v instanceof EditText && v.getId() == View.NO_ID) {
                    return v;
                }
                for (int j = 0; v instanceof ViewGroup && j < ((ViewGroup) v).getChildCount(); j++) {
                    views.add(((ViewGroup) v).getChildAt(j));
                }
            }
        }
        return null;
    }

    /** A tap: in a row of a list it is the list's item click; a text field (or a compound one) takes the focus. */
    private static boolean click(View v) {
        View field = firstEditText(v);
        if (field != null) {
            field.requestFocus();
        }
        View row = v;
        while (row != null && !v.hasOnClickListeners() && !(row.getParent() instanceof AdapterView)) {
            row = row.getParent() instanceof View ? (View) row.getParent() : null;
        }
        if (row != null && !v.hasOnClickListeners()) {
            // in a row of a list (a dialog's choices, a list of devices): the list handles the click
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            return list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
        return v.performClick();
    }

    private static View firstEditText(View v) {
        if (v instanceof EditText) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = firstEditText(((ViewGroup) v).getChildAt(i));
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    private static void key(View v, int code) {
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }
}
