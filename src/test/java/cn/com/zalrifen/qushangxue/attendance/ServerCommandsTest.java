package cn.com.zalrifen.qushangxue.attendance;

import android.app.AlarmManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cn.com.zalrifen.qushangxue.attendance.greendao.DataBaseTools;
import cn.com.zalrifen.qushangxue.attendance.greendao.GreenDaoManager;
import cn.com.zalrifen.qushangxue.attendance.interfaces.Const;
import cn.com.zalrifen.qushangxue.attendance.interfaces.ConstFace;
import cn.com.zalrifen.qushangxue.attendance.media.DataManager;
import cn.com.zalrifen.qushangxue.attendance.service.getHead.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Server commands that the platform stand-in hands out at getcommands, run from the app's start: the start's own poll
 * (message 29) takes the first command of the terminal's list, GetServerOrder's first poll (after the start) the next.
 */
public class ServerCommandsTest extends AppTestBase {
    private final File log = new File(Const.FILE_LOG_DIR, "Zalrifen.lse");
    private final File suLog = new File(System.getenv("SU_LOG"));
    private long logFrom, suFrom;

    @Before
    public void freshDevice() {
        trapExit();
        logFrom = log.length();
        suFrom = suLog.length();
        noRosterData();
        configure("10001", "123456");
    }

    @After
    public void endPolling() {
        if (controller != null && controller.get().getServerOrder != null) {
            controller.get().getServerOrder.close();
        }
        noRosterData();
    }

    /** The app's database and statics outlive a test in this JVM: start each from a device without roster data. */
    private static void noRosterData() {
        GreenDaoManager.getInstance().getMachineBaseInfoDao().deleteAll();
        GreenDaoManager.getInstance().getRostersDao().deleteAll();
        GreenDaoManager.getInstance().getFaceCardDomainDao().deleteAll();
        MyApplication.machine.setMachineBaseInfo(null);
    }

    /** The terminal's command list in the platform's data file ("" = nothing for that poll). */
    private void commands(String... cmds) throws IOException {
        editPlatformData("\"Commands\": []", "\"Commands\": [\"" + String.join("\", \"", cmds) + "\"]");
    }

    /** What su was given in this test. */
    private String su() {
        return tail(suLog, suFrom);
    }

    /** What the app logged in this test. */
    private String logged() {
        return tail(log, logFrom);
    }

    private static String tail(File f, long from) {
        byte[] b = read(f);
        return new String(b, (int) Math.min(from, b.length), (int) Math.max(0, b.length - from), StandardCharsets.UTF_8);
    }

    private static byte[] read(File f) {
        try {
            return f.exists() ? Files.readAllBytes(f.toPath()) : new byte[0];
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The files the platform stand-in received at API/UploadLog, in order. */
    private List<JsonObject> uploads() {
        List<JsonObject> l = new ArrayList<>();
        for (String line : new String(read(new File(platformOut, "uploads.jsonl")), StandardCharsets.UTF_8).split("\n")) {
            if (!line.isEmpty()) l.add(JsonParser.parseString(line).getAsJsonObject());
        }
        return l;
    }

    private static String content(JsonObject upload) {
        return new String(read(new File(upload.get("SavedAs").getAsString())), StandardCharsets.UTF_8);
    }

    private static File write(File f, String s, long ageMs) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
        f.setLastModified(System.currentTimeMillis() - ageMs);
        return f;
    }

    /** A read position (file number at 0, offset at 10) with its copy at 40 and 50, as DataPos saves it. */
    private static void writeReadPos(String file, int num, long pos) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(Const.FILE_NAME_POS_DIR + file, "rw")) {
            f.setLength(100);
            for (int at = 0; at <= 40; at += 40) {
                f.seek(at);
                f.writeInt(num);
                f.seek(at + 10);
                f.writeLong(pos);
            }
        }
    }

    /**
     * A command ended the process through the app's restart path: an alarm that relaunches MainActivity, then
     * System.exit(0). Trapped, that exit throws on the command's thread, whose crash handler then calls System.exit(-100):
     * waiting for it too keeps that exit inside this test, where it is trapped.
     */
    private void assertRestarted() throws InterruptedException {
        runUntil("the restart", 60000, () -> logged().contains("ReStartAppType=COMMANDS") && exits.contains(0) && exits.contains(-100));
        boolean relaunch = false;
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            relaunch |= a.operation != null && shadowOf(a.operation).isActivity()
                    && MainActivity.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
        }
        assertTrue("an alarm relaunches MainActivity", relaunch);
    }

    @Test
    public void aLogUploadPolledAfterTheStartSendsTheNewestLogs() throws Exception {
        write(new File(Const.FILE_LOG_DIR, "Zalrifen.lse.1"), "an older log\n", 3600_000);
        write(new File(Const.FILE_LOG_DIR, "Zalrifen.lse.2"), "the oldest log\n", 7200_000);
        commands("", "1=2");
        startApp();
        runUntil("two logs at the platform", 60000, () -> uploads().size() >= 2);
        Thread.sleep(1000);
        List<JsonObject> up = uploads();
        assertEquals(2, up.size());
        assertTrue(content(up.get(0)).contains("获取服务器指令"));
        assertEquals("an older log\n", content(up.get(1)));
        assertEquals("ID_10001_0.txt", up.get(1).get("FileName").getAsString());
    }

    @Test
    public void shutdownReachesSuAndIsNotTakenForALogUpload() throws Exception {
        commands("100006");
        startApp();
        runUntil("reboot -p in su's record", 30000, () -> su().contains("reboot -p\n"));
        assertEquals(0, uploads().size());
    }

    @Test
    public void anAppGivenByUrlIsDownloadedAndInstalledThroughSu() throws Exception {
        commands("8=http://127.0.0.1:" + platform.getPort() + "/heads/1.png");
        startApp();
        File apk = new File(ConstFace.appDownLoadDir, "云终端");
        runUntil("pm install in su's record", 30000, () -> {
            startRequestedServices();
            return su().contains("pm install -r '" + apk.getPath() + "'");
        });
        assertTrue(apk.length() > 0);
    }

    @Test
    public void rosterVersionResetRestartsForAFullRosterDownload() throws Exception {
        commands("", "B");
        startApp();
        assertRestarted();
        GreenDaoManager.getInstance().clearCash();
        assertEquals(0, DataBaseTools.Companion.getMachineBaseInfoByDataBase("10001").getDataVersion());
    }

    @Test
    public void rosterClearDeletesRostersFaceCardsHeadsAndFaceDataThenRestarts() throws Exception {
        File face = write(new File(ConstFace.faceDataPath, "JsxFaceData_501.data"), "face", 0);
        File head = write(new File(Utils.getPathByType(Utils.TYPE_PIC.IMAGE_HEAD), "1.png"), "head", 0);
        commands("", "C");
        startApp();
        assertRestarted();
        assertEquals(0, GreenDaoManager.getInstance().getRostersDao().count());
        assertEquals(0, GreenDaoManager.getInstance().getFaceCardDomainDao().count());
        assertFalse(head.exists());
        assertFalse(face.exists());
    }

    @Test
    public void videoReadPositionMovedByCommandIsReadAtTheNextStart() throws Exception {
        // a device that has sent video up to offset 512 of ring file 1
        writeReadPos("pos_tmp", 1, 512);
        writeReadPos("pos_tmp_back", 1, 512);
        commands("9=3=2048");
        startApp();
        assertRestarted();
        DataManager dm = DataManager.getInstance();
        dm.setMsgCallBack(controller.get());
        assertTrue(dm.init(controller.get()));
        assertEquals(3, dm.getReadFileNum());
        assertEquals(2048L, dm.getReadFilePos());
    }
}
