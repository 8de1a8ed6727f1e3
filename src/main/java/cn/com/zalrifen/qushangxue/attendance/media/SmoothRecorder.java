/*
 * Buffers encoded frames and writes them to storage through DataManager, keeping a pre-roll queue
 * of recent frames until a write is requested. addFrame drops frames until the first type 10 frame
 * arrives. After that it puts frames in the bounded AllFrameQueue, or in the HadEncoding queue
 * once setWrite has turned writing on. The thread started by start() polls HadEncoding and groups
 * frames into batches of up to 30. It re-stamps each batch with evenly spaced times and hands the
 * frames to dataManager. setFlush makes that thread drain the queue and write the partial batch.
 * stop() clears isRun, waits on the latch until the thread has closed the file, then drops the
 * singleton.
 */
package cn.com.zalrifen.qushangxue.attendance.media;

import android.annotation.SuppressLint;
import android.content.Context;

import cn.com.zalrifen.qushangxue.attendance.MyApplication;
import cn.com.zalrifen.qushangxue.attendance.domain.AllFrameQueue;
import cn.com.zalrifen.qushangxue.attendance.domain.FrameData;
import cn.com.zalrifen.qushangxue.attendance.interfaces.DeBugValuesInterface;
import cn.com.zalrifen.qushangxue.attendance.interfaces.IRecorder;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnINotifyUIListener;
import cn.com.zalrifen.qushangxue.attendance.service.CheckThreadAliveRunnable;
import cn.com.zalrifen.qushangxue.attendance.service.Tools;

import com.bririrel.jsx.elogger.ELogger;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

public class SmoothRecorder implements IRecorder {
    private Context context;
    /**
     * True while addFrame sends frames straight to HadEncoding instead of the pre-roll queue; set
     * by setWrite or the long-time debug flag, cleared by addFrame on a type 10 frame after
     * startCheckTime.
     */
    private boolean isStartWriteData2SD = false;

    /**
     * The write flag as of the last accepted frame; a change from false to true is how addFrame
     * detects a new write and moves the pre-roll frames across.
     */
    private boolean lastIsStartWriteData2SD = false;
    /**
     * Set by setFlush; the writer thread clears it once HadEncoding is found empty.
     */
    private boolean isFlush = false;

    private volatile boolean isRun = false;
    /**
     * Tells the writer thread to pause up to 20 × 200 ms = 4 s before draining, cut short if isRun
     * goes false.
     */
    private boolean bBeginWrite = false;
    /**
     * Time of the first type 10 frame; zero means none seen yet. Being static and never reset by
     * stop(), it outlives the instance.
     */
    private static long fristIPts = 0;
    private AllFrameQueue allFrameQueue;
    private LinkedBlockingQueue<FrameData> HadEncoding;
    /**
     * Current batch awaiting re-stamping, touched only by the writer thread.
     */
    private LinkedList<FrameData> ptsQueue;
    private final int MAX_FRAMENUM = 30;
    /**
     * Time of the batch's first frame; zero means no batch is open.
     */
    private long startQueuePts = 0;
    private long preQueuePts = 0;

    /**
     * Counted down by the writer thread after closing the file; start() and stop() await it.
     */
    private CountDownLatch latch;

    private DataManager dataManager;
    private OnINotifyUIListener iNotifyUIListener;
    private static SmoothRecorder smoothRecorder;
    /**
     * Wall-clock millisecond after which the next type 10 frame ends the current write.
     */
    private long startCheckTime = 0;

    private SmoothRecorder(Context context, DataManager dataManager, OnINotifyUIListener iNotifyUIListener2, long frameQueueLength) {

        this.context = context;
        this.iNotifyUIListener = iNotifyUIListener2;
        allFrameQueue = new AllFrameQueue(frameQueueLength);
        allFrameQueue.setmFrameQueue(new LinkedBlockingQueue<FrameData>());
        HadEncoding = new LinkedBlockingQueue<>();
        ptsQueue = new LinkedList<>();
        this.dataManager = dataManager;
        // With the long-time debug flag, writing is on from the start and never switched off by
        // addFrame.
        if(DeBugValuesInterface.deBug_longtimeRecorder){
            isStartWriteData2SD = true;
        }
    }

    private class writeSDCard implements Runnable {

        @Override
        public void run() {
            // Paired with closeWriteFile after the loop; the file stays open for the thread's
            // whole life.
            dataManager.openWriteFile();
            while (isRun && MyApplication.isRunAllThread) {

                // Clears the shared flag whenever it is found set, marking that this loop is still
                // running.
                if (CheckThreadAliveRunnable.threadAlive_SmoothRecorder) {
                    ELogger.debug(getClass(), "SmoothRecorder write2SD alive");
                    CheckThreadAliveRunnable.threadAlive_SmoothRecorder = false;
                }

                // While flushing, frames are written one per pass; an empty queue writes the
                // partial batch and ends the flush. writeSDCardComplete runs on every pass of this
                // branch, not only at the end.
                if (isFlush) {
                    FrameData frameData = HadEncoding.poll();
                    if (null != frameData) {

                        try {
                            completeFramePts(frameData);
                        } catch (IOException e) {
                            e.printStackTrace();
                            ELogger.debug(getClass(), e);
                        }

                        try {
                            Thread.sleep(2);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            ELogger.debug(getClass(), e);
                        }

                    } else {
                        isFlush = false;
                        try {
                            completeFramePtsflush();
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            ELogger.debug(getClass(), e);
                        } catch (IOException e) {
                            e.printStackTrace();
                            ELogger.debug(getClass(), e);
                        }
                    }
                    dataManager.writeSDCardComplete();
                } else {

                    // A write has just begun; the pause lets frames pile up in HadEncoding before
                    // writing starts.
                    if (bBeginWrite) {
                        bBeginWrite = false;
                        int i = 20;
                        try {
                            while (isRun && i-- > 0) {
                                Thread.sleep(200);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            ELogger.debug(getClass(), e);
                        }
                    }

                    // Normal path: one frame per pass, sleeping 2 ms after a frame and 10 ms when
                    // the queue is empty.
                    FrameData frameData = HadEncoding.poll();
                    if (null != frameData) {
                        try {
                            completeFramePts(frameData);
                        } catch (IOException e) {
                            e.printStackTrace();
                            ELogger.debug(getClass(), e);
                        }
                        try {
                            Thread.sleep(2);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            ELogger.debug(getClass(), e);
                        }

                    } else {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            ELogger.debug(getClass(), e);
                        }
                    }
                }
            }
            // stop() ends the loop: the frames still queued, and the open batch, are written
            // before the file closes.
            try {
                FrameData frameData;
                while ((frameData = HadEncoding.poll()) != null) {
                    completeFramePts(frameData);
                }
                completeFramePtsflush();
            } catch (IOException e) {
                e.printStackTrace();
                ELogger.debug(getClass(), e);
            }
            dataManager.closeWriteFile();
            // Releases whichever of stop() or a later start() is waiting.
            latch.countDown();
        }
    }

    /**
     * Arguments are used only when no instance exists; later calls return the existing one
     * unchanged.
     */
    public static SmoothRecorder getInstance(Context context, DataManager dataManager, OnINotifyUIListener iNotifyUIListener2, long frameQueueLength) {

        if (smoothRecorder == null) {
            synchronized (SmoothRecorder.class) {
                if (smoothRecorder == null) {
                    smoothRecorder = new SmoothRecorder(context, dataManager, iNotifyUIListener2, frameQueueLength);
                }
            }
        }
        return smoothRecorder;
    }

    @Override
    public boolean start() {

        if (isRun) {

            return true;
        } else {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            iNotifyUIListener.recoderWorkUiLog("开始录像:" + format.format(new Date()));
            ELogger.debug(getClass(), "[" + MyApplication.machine.getICID() + "]  [VersionCode=" + Tools.getVersionCode(context) + "]  开始录像:" + format.format(new Date()));
            // Waits for an earlier writer thread to finish closing its file before a new one opens
            // it.
            if (null != latch) {
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                latch = null;
            }
            latch = new CountDownLatch(1);

            // Set before the thread starts, so a second start() in between returns early.
            isRun = true;
            new Thread(new writeSDCard()).start();
        }

        return true;
    }

    @Override
    public boolean stop() {

        if (!isRun) {
            return false;
        } else {
            isRun = false;
            // Blocks the caller until the writer thread has drained the queue and closed the file.
            if (null != latch) {

                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                latch = null;
            }
            @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            iNotifyUIListener.recoderWorkUiLog("结束录像:" + format.format(new Date()));
            ELogger.debug(getClass(), "[" + MyApplication.machine.getICID() + "]  [VersionCode=" + Tools.getVersionCode(context) + "]  结束录像:" + format.format(new Date()));
            // The next getInstance builds a fresh instance with empty queues.
            smoothRecorder = null;
        }
        return true;
    }

    @Override
    public boolean addFrame(FrameData frameData) {

        if (!isRun || DeBugValuesInterface.debug_isNotUpLoadData) {
            return false;
        } else {
            byte type = frameData.getType();
            // Every frame is dropped until a type 10 frame arrives, whose time becomes fristIPts.
            if (0 == fristIPts) {

                if (type == 10) {
                    fristIPts = frameData.getTime();
                } else {
                    return true;
                }
            }

            // Type 8 frames timed at or before fristIPts are dropped.
            if (type == 8) {
                if (frameData.getTime() <= fristIPts) {
                    return true;
                }
            }
            if (isStartWriteData2SD) {
                if(!DeBugValuesInterface.deBug_longtimeRecorder){
                    // End of a write: the first type 10 frame after startCheckTime goes to the
                    // pre-roll queue rather than HadEncoding and triggers a flush, so the next
                    // write begins with it. Example: with setWrite at 5000 and getLongTimeWrite
                    // 10000, type 10 frames keep being written until the clock passes 15000.
                    if (frameData.getType() == 10 && System.currentTimeMillis() > startCheckTime) {
                        isStartWriteData2SD = false;
                        allFrameQueue.addFrame(frameData);
                        lastIsStartWriteData2SD = isStartWriteData2SD;
                        setFlush();
                        return true;
                    }

                    // First frame after writing is turned on: the pre-roll frames go ahead of it
                    // in HadEncoding, and the writer thread is told to pause.
                    if (lastIsStartWriteData2SD != isStartWriteData2SD) {

                        if (!allFrameQueue.isEmpty()) {
                            HadEncoding.addAll(allFrameQueue.getmFrameQueue());
                            allFrameQueue.clear();
                        }
                        bBeginWrite = true;
                    }
                }

                HadEncoding.add(frameData);
            } else {
                allFrameQueue.addFrame(frameData);
            }
            lastIsStartWriteData2SD = isStartWriteData2SD;
        }
        return true;
    }

    @Override
    public void setWrite() {
            // Calling this while a write is running only moves its end later; the pre-roll is not
            // moved again, because the last-seen flag is already true.
            isStartWriteData2SD = true;
            startCheckTime = System.currentTimeMillis() + MyApplication.machine.getLongTimeWrite();
            ELogger.debug(getClass(), "新的打卡 startCheckTime="+ startCheckTime + ",curSystem=" +System.currentTimeMillis());
    }

    @Override
    public void setFlush() {
        isFlush = true;
    }

    /**
     * Collects frames into batches of MAX_FRAMENUM. The frame that arrives when a batch is full
     * sets the batch's span, and each frame is re-stamped at an even step across it, scaled by
     * 1000. Example: start 1000, 30 queued, next frame 1990: timeD = 990000, timeAvg = 33000,
     * giving times 1000000, 1033000 and so on. The frame at 1990 then opens the next batch.
     */
    private void completeFramePts(FrameData frameData) throws IOException {
        if (startQueuePts == 0) {
            startQueuePts = frameData.getTime();
            ptsQueue.addLast(frameData);
            preQueuePts = startQueuePts;
            return;
        } else {

            long pts = frameData.getTime();
            if (ptsQueue.size() < MAX_FRAMENUM) {
                ptsQueue.add(frameData);
                preQueuePts = pts;
            } else {
                long timeD = (pts - startQueuePts) * 1000;
                long timeAvg = timeD / ptsQueue.size();
                FrameData data = null;
                int n = 0;
                int holdEncodeNum = HadEncoding.size();
                // The delay comes from the current backlog, and the sleep between writes paces the
                // output.
                int delay = dataManager.getDelayTime(holdEncodeNum);
                while ((data = ptsQueue.poll()) != null) {
                    data.setTime(startQueuePts * 1000 + n * timeAvg);

                    dataManager.writeData2SDBuffer(data);
                    n++;
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                dataManager.flushWritePos();
                startQueuePts = pts;
                ptsQueue.add(frameData);
                preQueuePts = pts;

            }
        }
    }

    /**
     * Writes the open batch, spacing frames evenly from its first to its last time over size - 1
     * gaps. Example: times 100, 140, 200 give timeD = 100000 and timeAvg = 50000, so the times
     * become 100000, 150000 and 200000. A single frame gets timeAvg 0.
     */
    private void completeFramePtsflush() throws IOException {
        int size = ptsQueue.size();
        if (size == 0) {
            return;
        }
        long timeAvg =0;
        if(size>1) {
            long timeD = (preQueuePts - startQueuePts) * 1000;
            timeAvg = timeD / (size-1);
        }

        FrameData data = null;
        int n = 0;
        int holdEncodeNum = HadEncoding.size();
        int delay = dataManager.getDelayTime(holdEncodeNum);
        while ((data = ptsQueue.poll()) != null) {
            data.setTime(startQueuePts * 1000 + n * timeAvg);

            dataManager.writeData2SDBuffer(data);
            n++;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        dataManager.flushWritePos();
        // Zeroing these makes the next completeFramePts call open a new batch.
        startQueuePts = 0;
        preQueuePts = 0;
    }

    @Override
    public boolean isRecording() {
        // Reports the write-mode flag, not whether the writer thread is running.
        return isStartWriteData2SD;
    }
}
