package cn.com.zalrifen.qushangxue.attendance;

import android.app.Dialog;
import android.app.Service;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.com.zalrifen.qushangxue.attendance.interfaces.Const;
import cn.com.zalrifen.qushangxue.attendance.interfaces.ConstFace;
import cn.com.zalrifen.qushangxue.attendance.server.DownLoadService;
import cn.com.zalrifen.qushangxue.attendance.service.UpDataFromInternet;
import cn.com.zalrifen.utils.MD5;
import cn.com.zalrifen.utils.UtilsSPWriteRead;
import cn.com.zalrifen.utils.domains.APPInfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app's self-update (Api/CheckICUpdate) and the face apps it keeps for the face machines (Api/CheckUpdate). */
public class AppUpdateTest extends AppTestBase {
    private static final String VERSION = "\"Version\": \"1.10.0429\"";
    private static final String NEWER = "\"Version\": \"1.10.0430\"";
    private static final String INSTALL = "&& am start -n cn.com.zalrifen.qushangxue.attendance/cn.com.zalrifen.qushangxue.attendance.MainActivity";

    private final File suLog = new File(System.getenv("SU_LOG"));
    private long suLogStart;
    private File spoken;
    private byte[] sampleApk;
    private final List<String> downloads = new ArrayList<>();

    @Before
    public void sampleApkAndRecords() throws Exception {
        // the sample data's app file, next to the test's copy of the data
        File apk = new File(platformData.getParentFile(), "apps/attendance.apk");
        apk.getParentFile().mkdirs();
        Files.copy(new File("stubs/hosts/data/apps/attendance.apk").toPath(), apk.toPath());
        sampleApk = Files.readAllBytes(apk.toPath());
        suLogStart = suLog.length();
        spoken = File.createTempFile("tts", ".txt");
        System.setProperty("tts.output.file", spoken.getPath());
    }

    /** The device storage folders (Const, ConstFace) outlive a test: no kept APK nor pending update from another test. */
    @Before
    @After
    public void noKeptApk() {
        new File(Const.FILE_NAME_MY_SP, "spNeedUpdata.properties").delete();
        File[] apks = new File(ConstFace.appDownLoadDir).listFiles();
        for (File f : apks == null ? new File[0] : apks) {
            f.delete();
        }
    }

    /** Starts the services the app asked for, as the launcher does, and notes the downloads; always true. */
    private boolean startServices() {
        for (ServiceController<? extends Service> s : startRequestedServices()) {
            if (s.get() instanceof DownLoadService) {
                downloads.add(s.getIntent().getStringExtra(DownLoadService.NAME));
            }
        }
        return true;
    }

    private static byte[] bytes(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (Exception e) {
            return new byte[0];
        }
    }

    private static String read(File f) {
        return new String(bytes(f), StandardCharsets.UTF_8);
    }

    /** What su was given during this test. */
    private String su() {
        byte[] b = bytes(suLog);
        int from = (int) Math.min(suLogStart, b.length);
        return new String(b, from, b.length - from, StandardCharsets.UTF_8);
    }

    private static String dialogTexts() {
        StringBuilder sb = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                sb.append(texts(d.getWindow().getDecorView()));
            }
        }
        return sb.toString();
    }

    private boolean started() {
        return startServices() && !controller.get().isInitting;
    }

    private static String kept(String name) {
        return new File(ConstFace.appDownLoadDir, name).getAbsolutePath();
    }

    @Test
    public void newerVersionIsDownloadedCheckedAndInstalledThroughSu() throws Exception {
        editPlatformData(VERSION, NEWER);
        configure("10001", "123456");
        startApp();
        runUntil("install through su", 60000, () -> startServices() && su().contains("pm install -r"));
        runUntil("install title", 10000, () -> dialogTexts().contains("下载完成,正在安装"));
        assertEquals(Collections.singletonList("云终端.apk"), downloads);
        assertArrayEquals(sampleApk, bytes(new File(kept("云终端.apk"))));
        assertTrue(su(), su().contains("pm install -r '" + kept("云终端.apk") + "'" + INSTALL));
        assertTrue(read(spoken).contains("软件更新开始"));
    }

    @Test
    public void wrongHashIsRefusedWithItsMessage() throws Exception {
        editPlatformData(VERSION, NEWER + ", \"Hash\": \"0123456789abcdef0123456789abcdef\"");
        configure("10001", "123456");
        startApp();
        runUntil("MD5 message", 60000, () -> startServices() && read(spoken).contains("文件MD5 校验失败 无法完成升级"));
        runUntil("start goes on", 60000, this::started);
        assertEquals(Collections.singletonList("云终端.apk"), downloads);
        assertFalse(su(), su().contains("pm install"));
        assertFalse(dialogTexts().contains("升级进度"));
    }

    @Test
    public void sameVersionFetchesNothing() throws Exception {
        configure("10001", "123456");
        startApp();
        runUntil("start", 60000, this::started);
        assertEquals(Collections.emptyList(), downloads);
        assertFalse(new File(kept("云终端.apk")).exists());
        assertFalse(su(), su().contains("pm install"));
    }

    @Test
    public void keptApkIsInstalledAtTheNextStart() throws Exception {
        configure("10001", "123456");
        MainActivity app = startApp();
        runUntil("start", 60000, this::started);
        editPlatformData(VERSION, NEWER);
        app.checkAppUpdata(false); // the 6-s tick's retry of a failed check: download, keep for the next start
        runUntil("kept", 30000, () -> startServices() && (boolean) UtilsSPWriteRead.readInfoFromSpWithPath(app,
                Const.FILE_NAME_MY_SP, "spNeedUpdata", "spNeedUpdataKey", false));
        assertFalse(su(), su().contains("pm install"));

        startApp();
        runUntil("install at the next start", 30000, () -> su().contains("pm install -r '" + kept("云终端.apk") + "'" + INSTALL));
        runUntil("local upgrade shown", 10000, () -> dialogTexts().contains("正在进行本地升级"));
    }

    @Test
    public void faceAppsAreFetchedAndKeptForTheUpdateServer() throws Exception {
        File dir = new File(platformData.getParentFile(), "apps");
        byte[] face = "face collection app".getBytes(StandardCharsets.UTF_8);
        byte[] service = "face service app".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(dir, "face.apk").toPath(), face);
        Files.write(new File(dir, "service.apk").toPath(), service);
        editPlatformData("\"Apps\": [", "\"Apps\": [{\"PlatformID\": \"5\", \"Version\": \"2.0\", \"File\": \"apps/face.apk\"},"
                + " {\"PlatformID\": \"9\", \"Version\": \"3.0\", \"File\": \"apps/service.apk\"},");
        editPlatformData("\"IsEnableSamplingFace\": 0", "\"IsEnableSamplingFace\": 1");
        UpDataFromInternet store = new UpDataFromInternet();
        store.saveObject(UpDataFromInternet.menJinExtralFaceConn, new ArrayList<>(Collections.singletonList("127.0.0.1")));
        configure("10001", "123456");
        startApp();
        runUntil("start", 60000, this::started);
        assertEquals(List.of("FaceCollApp.apk", "FaceServiceAndroid.apk"), downloads);
        APPInfo faceInfo = (APPInfo) store.getObject(UpDataFromInternet.faceApkInfo);
        APPInfo serviceInfo = (APPInfo) store.getObject(UpDataFromInternet.faceServiceApkInfo);
        assertEquals("2.0", faceInfo.getVersion());
        assertEquals("com.bririrel.jsx.facecollcalu", faceInfo.getPackageName());
        assertArrayEquals(face, bytes(new File(faceInfo.getAppPath())));
        assertEquals(MD5.getMD5(new File(faceInfo.getAppPath())), faceInfo.getMD5());
        assertEquals("3.0", serviceInfo.getVersion());
        assertEquals("com.bririrel.jsx.faceipcconn", serviceInfo.getPackageName());
        assertArrayEquals(service, bytes(new File(serviceInfo.getAppPath())));
        assertEquals(MD5.getMD5(new File(serviceInfo.getAppPath())), serviceInfo.getMD5());
    }
}
