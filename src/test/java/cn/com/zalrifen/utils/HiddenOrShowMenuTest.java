package cn.com.zalrifen.utils;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import cn.com.zalrifen.utils.enums.MenuHiddenDirect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HiddenOrShowMenuTest {

    private static void idle(long ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void theMenuHidesAfterItsShowTimeAndShowsAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View menu = new View(activity);
        menu.layout(0, 0, 100, 50);
        HiddenOrShowMenu hiddenOrShowMenu = new HiddenOrShowMenu(activity, new View[]{menu},
                new MenuHiddenDirect[]{MenuHiddenDirect.Top}, true, 100, 300);

        hiddenOrShowMenu.showMenu();
        idle(100);
        assertEquals(0f, menu.getTranslationY(), 0f);
        idle(600);
        assertEquals("moved up by its bottom", -50f, menu.getTranslationY(), 0f);

        hiddenOrShowMenu.showMenu();
        idle(200);
        assertEquals(0f, menu.getTranslationY(), 0f);
        hiddenOrShowMenu.stop();
    }
}
