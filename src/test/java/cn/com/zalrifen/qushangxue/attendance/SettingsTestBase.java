package cn.com.zalrifen.qushangxue.attendance;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.com.zalrifen.qushangxue.attendance.service.SettingDialog;
import stubs.launcher.Launcher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user's hand on the settings screens, as the launcher gives it: clicks and typing into the
 * shown windows by id name or text, screens started as Android would start them, and the restart
 * that the app asks the AlarmManager for before it exits.
 */
abstract class SettingsTestBase extends AppTestBase {
    protected MainActivity app;
    /** The screens started on top of the main screen, last on top. */
    protected final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private File speech;

    @Before
    public void recordSpeech() throws IOException {
        speech = File.createTempFile("speech", ".txt");
        System.setProperty("tts.output.file", speech.getPath());
    }

    @After
    public void stopRecordingSpeech() {
        System.clearProperty("tts.output.file");
    }

    protected String spoken() {
        try {
            return new String(Files.readAllBytes(speech.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /** Starts the app and waits for the end of its start-up chain. */
    protected MainActivity startReady() throws InterruptedException {
        app = startApp();
        started();
        waitReady();
        return app;
    }

    protected void waitReady() throws InterruptedException {
        runUntil("the end of the start-up chain", 90000, () -> !app.isInitting);
    }

    /** Runs the main looper for a while in real time. */
    protected void pass(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        runUntil("time", ms + 60000, () -> System.currentTimeMillis() >= end);
    }

    /** The root views of the shown windows, bottom first. */
    protected static List<View> windows() {
        try {
            return Launcher.roots();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of all shown windows. */
    protected static String shown() {
        StringBuilder sb = new StringBuilder();
        for (View w : windows()) {
            sb.append(texts(w));
        }
        return sb.toString();
    }

    /** A visible view by id name or text, in the top window first. */
    protected static View find(String what) {
        List<View> w = windows();
        for (int i = w.size() - 1; i >= 0; i--) {
            View v = find(w.get(i), what);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View find(View v, String what) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() > 0 && what.equals(idName(v))) {
            return v;
        }
        if (v instanceof TextView && what.equals(((TextView) v).getText().toString().trim())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), what);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    protected static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    protected static View first(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = first(((ViewGroup) v).getChildAt(i), type);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    protected void click(String what) throws InterruptedException {
        click(find(what), what);
    }

    protected void click(View v, String what) throws InterruptedException {
        assertNotNull("no view " + what + " on the screen:\n" + shown(), v);
        View field = first(v, EditText.class);
        if (field != null) {
            // a tap on a text field (or a compound one) focuses it
            field.requestFocus();
        }
        if (v.getParent() instanceof AdapterView) {
            // a row of a list: a tap gives the list's item click
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        pass(300);
    }

    /** Types into a field by id name (the first text field inside a compound one). */
    protected void type(String idName, String text) throws InterruptedException {
        View v = find(idName);
        assertNotNull("no field " + idName + " on the screen:\n" + shown(), v);
        type(v, text);
    }

    /** Types into the only text field of the top window (dialogs with an unnamed field). */
    protected void typeInTopWindow(String text) throws InterruptedException {
        List<View> w = windows();
        type(w.get(w.size() - 1), text);
    }

    private void type(View v, String text) throws InterruptedException {
        EditText field = (EditText) first(v, EditText.class);
        assertNotNull("no text field in " + v, field);
        field.requestFocus();
        field.setText(text);
        pass(100);
    }

    /** A card at the USB reader: its number typed into the card field, then Enter. */
    protected void swipe(String card) throws InterruptedException {
        EditText field = app.findViewById(R.id.et_cardnum_main);
        field.setText(card);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    protected static boolean toasted(String text) {
        return ShadowToast.showedToast(text);
    }

    /** Builds the screen the app asked Android to start, on top of the shown ones, as the launcher does. */
    protected Activity openStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        top().pause().stop();
        ActivityController<? extends Activity> screen;
        try {
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        screens.add(screen);
        return screen.get();
    }

    /** Leaves the top screen (Back) and brings back the one under it. */
    protected void closeScreen() throws InterruptedException {
        ActivityController<? extends Activity> screen = screens.remove(screens.size() - 1);
        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        top().restart().resume();
        pass(300);
    }

    private ActivityController<? extends Activity> top() {
        return screens.isEmpty() ? controller : screens.get(screens.size() - 1);
    }

    /**
     * The process ended (System.exit, trapped): starts the app again from the alarm it set before,
     * as Android's AlarmManager would, with what a new process has afresh.
     */
    protected MainActivity relaunch() throws InterruptedException {
        runUntil("the app's exit", 10000, () -> !exits.isEmpty());
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull("no relaunch alarm set before the exit", alarm);
        assertTrue(shadowOf(alarm.operation).isActivity());
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        alarms.cancel(alarm.operation);
        // the old process is gone: its screens and windows with it
        MainActivity.isCanOut = false;
        for (Dialog d : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            d.dismiss();
        }
        // (paused so that its servers let go of their ports; a dead process is not destroyed)
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop();
        }
        screens.clear();
        controller.pause().stop();
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            for (View w : windows()) {
                global.getMethod("removeView", View.class, boolean.class).invoke(instance, w, true);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        freshProcess();
        exits.clear();
        ShadowToast.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        app = controller.get();
        started();
        return app;
    }

    /** What a new process starts with, where an earlier test or process of this JVM left its own. */
    @Before
    public void freshProcess() {
        MainActivity.isCanOut = true;
        try {
            Field f = SettingDialog.class.getDeclaredField("settingDialog");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Called when the main screen has been built (the device's part, e.g. its display surface). */
    protected void started() {
    }
}
