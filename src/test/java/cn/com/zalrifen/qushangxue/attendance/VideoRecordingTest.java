package cn.com.zalrifen.qushangxue.attendance;

import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import cn.com.zalrifen.qushangxue.attendance.interfaces.Const;
import cn.com.zalrifen.qushangxue.attendance.media.DataManager;
import stubs.hosts.StorageServerStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Video and audio (J21): pre-record, a swipe records a 30-s window into the ring files, MediaSender streams
 * it to the storage server named by GetDS. The device's camera, microphone and encoder are stubs.launcher.Device.
 */
public class VideoRecordingTest extends AppTestBase {
    private StorageServerStub ds;
    private MainActivity app;
    private DataManager dm;

    @Before
    public void startStorageServer() throws IOException {
        ds = new StorageServerStub().start(0);
        editPlatformData("\"Port\": 18082", "\"Port\": " + ds.getPort());
        // this JVM's earlier tests used the same folders (Const is built once): a fresh card
        for (String dir : new String[]{Const.path, Const.FILE_NAME_POS_DIR}) {
            File[] files = new File(dir).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
        dm = DataManager.getInstance();
    }

    @After
    public void stopWork() {
        if (controller != null) {
            // stopWork closes the write file before it stops the recorder, whose next file change then
            // fails on its thread, and the crash handler exits
            trapExit();
            controller.get().stopWork();
            // the serial port stand-in follows the swipe file: the next test's swipes are its own
            ((MyApplication) controller.get().getApplication()).closeSerialPort();
        }
        ds.close();
    }

    /**
     * Starts the app on a card with this many free 4-KB blocks (the ten ring files share them) and waits
     * until its initialisation (msg 39, initWork) is done.
     */
    private void startRecording(int blocks) throws InterruptedException {
        for (File dir : new File[]{Environment.getExternalStorageDirectory(), Environment.getDataDirectory()}) {
            ShadowStatFs.registerStats(dir, blocks, blocks, blocks);
        }
        configure("10001", "123456");
        app = startApp();
        runUntil("initialisation done", 90000, () -> !app.isInitting && screen().contains("开始录像"));
    }

    /** A swipe of 张小明's card at the serial reader. */
    private long swipe() throws IOException {
        try (FileOutputStream out = new FileOutputStream(System.getProperty("serial.port.file"), true)) {
            out.write(("\u0002" + "2000000001" + "\u0003").getBytes(StandardCharsets.US_ASCII));
        }
        return System.currentTimeMillis();
    }

    @Test
    public void aSwipeIsRecordedAndSentToTheStorageServer() throws Exception {
        startRecording(10000);
        swipe();
        runUntil("frames at the storage server", 60000, () -> ds.getFrameCount() > 100);
        runUntil("sending shown", 10000, () -> screen().contains("正在发送"));
        String screen = screen();
        assertTrue(screen, screen.contains("开始录像:"));
        assertTrue(screen, screen.contains("已连接存储服务器"));
        assertTrue(screen, screen.contains("正在写入") || screen.contains("写卡完成"));
        ds.dropSessions();
        runUntil("session summary", 10000, () -> !ds.getReceived().isEmpty());
        StorageServerStub.Received r = ds.getReceived().get(0);
        assertEquals(10001, r.liveId);
        assertTrue("I-frames " + r.iFrames, r.iFrames > 0);
        assertTrue("P-frames " + r.pFrames, r.pFrames > 0);
        assertTrue("audio frames " + r.audioFrames, r.audioFrames > 0);
    }

    @Test
    public void theSwipesWindowOf30sGoesThroughTheRingFilesAndTheirPositionsAreKept() throws Exception {
        // ring files of about 2.2 MB, the next file after about 0.2 MB: about 2 s of recording each
        startRecording(5600);
        Thread.sleep(3000);
        long swipedAt = swipe();
        List<Integer> files = new ArrayList<>();
        runUntil("window written and sent", 90000, () -> {
            if (files.isEmpty() || files.get(files.size() - 1) != dm.getWriteFileNum()) {
                files.add(dm.getWriteFileNum());
            }
            return !ds.getReceived().isEmpty();
        });
        StorageServerStub.Received r = ds.getReceived().get(0);
        assertEquals(r.end, "closed by the app", r.end);
        // the pre-recorded frames, then 30 s from the swipe, up to the I-frame that ends the window
        assertTrue("first frame " + (r.firstPts / 1000 - swipedAt) + " ms from the swipe", r.firstPts / 1000 < swipedAt - 2000);
        long end = r.lastPts / 1000 - swipedAt;
        assertTrue("last frame " + end + " ms after the swipe", end > 28500 && end < 32500);
        assertTrue(screen(), screen().contains("写卡完成"));
        // the writer went round the ten files, and the sender followed it without a gap
        assertTrue("write files " + files, files.indexOf(9) >= 0 && files.lastIndexOf(0) > files.indexOf(9));
        assertTrue("largest gap " + r.largestVideoGapUs + " us", r.largestVideoGapUs < 500000);
        // everything sent is confirmed; the position file holds it, twice, and a restart reads it back
        int writeNum = dm.getWriteFileNum();
        long writePos = dm.getWriteFilePos();
        assertEquals(writeNum, dm.getReadFileNum());
        assertEquals(writePos, dm.getReadFilePos());
        try (RandomAccessFile pos = new RandomAccessFile(new File(Const.FILE_NAME_POS_DIR, "pos_tmp"), "r")) {
            for (int mirror : new int[]{0, 40}) {
                pos.seek(mirror);
                assertEquals(writeNum, pos.readInt());
                pos.seek(mirror + 10);
                assertEquals(writePos, pos.readLong());
                pos.seek(mirror + 20);
                assertEquals(writeNum, pos.readInt());
                pos.seek(mirror + 30);
                assertEquals(writePos, pos.readLong());
            }
        }
        assertTrue(dm.init(app));
        assertEquals(writeNum, dm.getWriteFileNum());
        assertEquals(writePos, dm.getWriteFilePos());
        assertEquals(writeNum, dm.getReadFileNum());
        assertEquals(writePos, dm.getReadFilePos());
    }

    @Test
    public void afterTheServerDropsTheSessionTheSenderReconnectsAndGoesOnFromTheLastConfirmedFrame() throws Exception {
        // ring files of 4 MB, the next file after 2 MB: the ring holds the frames of the outage
        startRecording(10000);
        swipe();
        runUntil("frames at the storage server", 60000, () -> ds.getAckCount() > 3);
        ds.dropSessions();
        runUntil("first session ended", 10000, () -> !ds.getReceived().isEmpty());
        runUntil("frames of a second session", 60000,
                () -> ds.getSessionCount() > 1 && ds.getAckCount() > ds.getReceived().get(0).acks + 3);
        ds.dropSessions();
        runUntil("second session ended", 10000, () -> ds.getReceived().size() > 1);
        StorageServerStub.Received first = ds.getReceived().get(0), second = ds.getReceived().get(1);
        assertEquals("dropped by the stand-in", first.end);
        assertTrue("second session from " + second.firstPts + ", first up to " + first.lastPts,
                second.firstPts <= first.lastPts && second.firstPts > first.firstPts);
        assertTrue("second session up to " + second.lastPts, second.lastPts > first.lastPts + 2000000);
    }
}
