package cn.com.zalrifen.qushangxue.attendance;

import android.os.Process;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.com.zalrifen.qushangxue.attendance.interfaces.Const;

import static org.junit.Assert.assertTrue;

/** MyExceptionHandler, which MyApplication installs for every thread. */
public class CrashHandlerTest extends AppTestBase {

    @Test
    public void anUncaughtExceptionIsLoggedWithTheVersionAndEndsTheProcess() throws Exception {
        startApp();
        trapExit();
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("未处理的异常");
        });
        thread.start();
        thread.join();

        String log = new String(Files.readAllBytes(new File(Const.FILE_LOG_DIR, "Zalrifen.lse").toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("MyExceptionHandler: \n[cn.com.zalrifen.qushangxue.attendance_Version1.10.0429_DeBug=false]\n"
                + "\njava.lang.IllegalStateException: 未处理的异常"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(exits.contains(-100));
    }
}
