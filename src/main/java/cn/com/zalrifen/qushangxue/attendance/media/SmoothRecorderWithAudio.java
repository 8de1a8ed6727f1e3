/*
 * Records audio and video frames to storage through a DataManager, either holding them in a buffer
 * or passing them on for writing. addFrame drops frames until the first type-10 frame and buffers
 * them in allFrameQueue until setWrite switches to writing. It then moves the buffered frames from
 * the first type-10 frame onward into HadEncoding and keeps adding new frames there. A writer
 * thread started by start() drains HadEncoding, groups frames into batches of 30 video frames plus
 * their audio, respaces their timestamps evenly and writes them with a paced delay. A type-10
 * frame after the setWrite deadline switches back to buffering and sets the flush flag, and stop()
 * waits on a latch until the thread has written the rest and closed the file.
 */
package cn.com.zalrifen.qushangxue.attendance.media;

import android.content.Context;

import cn.com.zalrifen.qushangxue.attendance.MyApplication;
import cn.com.zalrifen.qushangxue.attendance.domain.AllFrameQueue;
import cn.com.zalrifen.qushangxue.attendance.domain.FrameData;
import cn.com.zalrifen.qushangxue.attendance.interfaces.DeBugValuesInterface;
import cn.com.zalrifen.qushangxue.attendance.interfaces.IRecorder;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnINotifyUIListener;
import cn.com.zalrifen.qushangxue.attendance.service.CheckThreadAliveRunnable;
import cn.com.zalrifen.utils.ELog;

import com.bririrel.jsx.elogger.ELogger;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.PriorityQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 保存音视频帧在SD卡
 */
public class SmoothRecorderWithAudio implements IRecorder {
    private boolean isStartWriteData2SD = false; // true:存数据到SD卡 false：只缓存输入数据
    /**
     * Value of isStartWriteData2SD at the end of the previous addFrame call; a difference between
     * the two marks the call in which writing has just been switched on.
     */
    private boolean lastIsStartWriteData2SD = false;
    private boolean isFlush = false; //保存成文件
    private long startCheckTime = 0; //录像应结束的时间点
    /**
     * Volatile because stop() clears it on the caller's thread while the writer thread polls it in
     * its loop.
     */
    private volatile boolean isRun = false;
    /**
     * Set when writing starts but no type-10 frame is buffered; until one arrives, addFrame
     * discards every incoming frame.
     */
    private boolean bWaiteIFrame;
    /**
     * Set by addFrame when writing starts; the writer thread clears it and then pauses about four
     * seconds before draining HadEncoding.
     */
    private boolean bBeginWrite = false;
    private static SmoothRecorderWithAudio smoothRecorderWithAudio;
    private AllFrameQueue allFrameQueue;  //所有音视频帧
    /**
     * Frames chosen for writing, fed by addFrame and drained by the writer thread; its size also
     * feeds the write delay.
     */
    private LinkedBlockingQueue<FrameData> HadEncoding;
    private DataManager dataManager;
    private LinkedList<FrameData> ptsQueue;  //重排视频，音频帧顺序
    /**
     * Orders a respaced batch by its new times before writing; the capacity of 1 is only the
     * starting size.
     */
    private PriorityQueue<FrameData> tmpQueue; //优先级对头(时间最小的)
    private Context context;
    /**
     * Counted down by the writer thread once the file is closed; start() and stop() wait on it.
     */
    private CountDownLatch latch;
    /**
     * Time of the first accepted type-10 frame; zero means none yet, and being static it is shared
     * by every instance.
     */
    private static long fristIPts;
    /**
     * While writing, frames stamped at or before this time are dropped.
     */
    private long minIPts;

    /**
     * 用来对帧时间从小到大进行排序
     */
    private Comparator<FrameData> comparator = (first, second) -> {
        // Equal times return -1, never 0, so tmpQueue.poll yields the earliest frame first.
        if (first.getTime() > second.getTime()) {
            return 1;
        } else {
            return -1;
        }
    };

    private final int MAX_FRAMENUM = 30;  //最小I帧间隔帧数
    private OnINotifyUIListener iNotifyUIListener;

    /**
     * Batch timing state: start values hold the first video or audio time of the current batch,
     * pre values the latest; zero means not yet seen.
     */
    private long startVideoQueuePts = 0;
    private long preVideoQueuePts = 0;
    private long startAudioQueuePts = 0;
    private long preAudioQueuePts = 0;
    private int hadVideoNum = 0;  //hadVideoNum >= MAX_FRAMENUM可以写文件了

    /**
     * Private so getInstance is the only way in; in long-time debug mode writing is on from the
     * first frame.
     */
    private SmoothRecorderWithAudio(Context context, DataManager dm, OnINotifyUIListener iNotifyUIListener, long queueCapacity) {
        this.context = context;
        this.iNotifyUIListener = iNotifyUIListener;
        allFrameQueue = new AllFrameQueue(queueCapacity);
        allFrameQueue.setmFrameQueue(new LinkedBlockingQueue<>());
        HadEncoding = new LinkedBlockingQueue<>();
        ptsQueue = new LinkedList<>();
        tmpQueue = new PriorityQueue<>(1, comparator);
        dataManager = dm;
        if (DeBugValuesInterface.deBug_longtimeRecorder) {
            isStartWriteData2SD = true;
        }
    }

    /**
     * Builds the instance once with double-checked locking; later calls return it and ignore their
     * arguments until stop() clears the field.
     */
    public static SmoothRecorderWithAudio getInstance(Context context, DataManager dm, OnINotifyUIListener iNotifyUIListener, long queueCapacity) {
        if (smoothRecorderWithAudio == null) {
            synchronized (SmoothRecorderWithAudio.class) {
                if (smoothRecorderWithAudio == null) {
                    smoothRecorderWithAudio = new SmoothRecorderWithAudio(context, dm, iNotifyUIListener, queueCapacity);
                }
            }
        }
        return smoothRecorderWithAudio;
    }

    /**
     * 开始录像
     */
    @Override
    public boolean start() {
        // A second start while running does nothing and still reports success.
        if (isRun) {
            return true;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        iNotifyUIListener.recoderWorkUiLog("开始录像:" + sdf.format(new Date()));
        ELogger.debug(getClass(), "[" + MyApplication.machine.getICID() + "]  " + "[VersionCode=" + cn.com.zalrifen.qushangxue.attendance.service.Tools.getVersionCode(context) + "]  " + "开始录像:" + sdf.format(new Date()));
        // Waits for an earlier writer thread to close its file, so a new thread does not start
        // while the old one is still writing.
        if (latch != null) {
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            latch = null;
        }
        // A fresh latch per run; the new thread counts it down in its finally block.
        latch = new CountDownLatch(1);
        isRun = true;
        Thread writeSDCardThread = new Thread(new writeSDCard());
        writeSDCardThread.start();
        return true;
    }

    @Override
    public boolean stop() {
        if (!isRun) {
            return false;
        }
        // Clearing isRun ends the writer loop; the await then blocks until the remaining frames
        // are written and the file is closed.
        isRun = false;
        if (latch != null) {
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            latch = null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        iNotifyUIListener.recoderWorkUiLog("结束录像:" + sdf.format(new Date()));
        ELogger.debug(getClass(), "[" + MyApplication.machine.getICID() + "]  " + "[VersionCode=" + cn.com.zalrifen.qushangxue.attendance.service.Tools.getVersionCode(context) + "]  " + "结束录像:" + sdf.format(new Date()));

        // Dropping the singleton makes the next getInstance build a new recorder with empty
        // queues.
        smoothRecorderWithAudio = null;
        return true;
    }

    @Override
    public synchronized boolean addFrame(FrameData frame) {
        // Returns false only when not running or in the no-upload debug mode; every other frame
        // returns true, whether kept or dropped.
        if (!isRun) {
            return false;
        }
        if (DeBugValuesInterface.debug_isNotUpLoadData) {
            return false;
        }
        byte type = frame.getType();
        //去掉开始时，音频比视频早的帧 (10: I帧, 8: 音频帧)
        if (fristIPts == 0) {
            // Until the first type-10 frame arrives every frame is dropped; that frame's time
            // becomes the start point.
            if (type != 10) return true;
            else fristIPts = frame.getTime();
        }
        if (type == 8) {
            // For example, with fristIPts 5000 an audio frame stamped 4980 is discarded.
            if (frame.getTime() <= fristIPts) return true;
        }

        if (isStartWriteData2SD) { // true:存数据到SD卡 false：只缓存输入数据
            if (!DeBugValuesInterface.deBug_longtimeRecorder) {
                // The ending type-10 frame goes into the buffer, not HadEncoding, so it can open
                // the next recording; the flush flag makes the writer finish the batch.
                if (type == 10 && System.currentTimeMillis() > startCheckTime) { //如果是I帧且视频长度达到设备要求，应停止录像
                    ELog.i("HadEncoding", "isStartWriteData2SD=" + isStartWriteData2SD);
                    isStartWriteData2SD = false;
                    ELogger.debug(getClass(), "isStartWriteData2SD=" + isStartWriteData2SD);
                    allFrameQueue.addFrame(frame);
                    lastIsStartWriteData2SD = isStartWriteData2SD;
                    setFlush();
                    return true;
                }
                // Runs once, on the first frame after setWrite: buffered frames from the first
                // type-10 frame on are moved to HadEncoding.
                if (lastIsStartWriteData2SD != isStartWriteData2SD) {
                    FrameData firstFrame = getWaiteFirstIFrame();
                    if (firstFrame != null) {  //等待到I帧后写文件
                        bWaiteIFrame = false;
                        minIPts = firstFrame.getTime();
                        HadEncoding.add(firstFrame);
                        // Drains the buffer from its head; frames at or before the type-10 frame,
                        // that frame included, are not added again.
                        FrameData retdata = allFrameQueue.getmFrameQueue().poll();
                        while (retdata != null) {
                            if (retdata.getTime() > minIPts) {
                                HadEncoding.add(retdata);
                            }
                            retdata = allFrameQueue.getmFrameQueue().poll();
                        }
                    } else {
                        // With no type-10 frame buffered, the buffer is emptied and the current
                        // and later frames wait for one.
                        bWaiteIFrame = true;
                        allFrameQueue.clear();
                    }
                    bBeginWrite = true; //开启写数据开关
                }
            }
            if (bWaiteIFrame) {  //如果要求等待I帧
                if (frame.getType() == 10) {
                    bWaiteIFrame = false;   //重置等待I帧开关
                    minIPts = frame.getTime();
                } else return true;
            } else {  //写文件过程
                if (frame.getTime() <= minIPts) return true;
            }
            HadEncoding.add(frame);
        } else { //只缓存输入数据
            allFrameQueue.addFrame(frame);
        }
        lastIsStartWriteData2SD = isStartWriteData2SD;
        return true;
    }


    /**
     * 获取到Iframe
     *
     * @return
     */
    private FrameData getWaiteFirstIFrame() {
        // Scans the buffer without removing anything and returns the first type-10 frame in queue
        // order, or null.
        for (FrameData f : allFrameQueue.getmFrameQueue()) {
            if (f.getType() == 10) {
                return f;
            }
        }
        return null;
    }

    @Override
    public void setWrite() {
        isStartWriteData2SD = true;
        // Recording stops at the first type-10 frame after this point, checked against
        // System.currentTimeMillis in addFrame.
        startCheckTime = System.currentTimeMillis() + MyApplication.machine.getLongTimeWrite();

    }

    /**
     * 把缓存的帧写成文件
     */
    @Override
    public void setFlush() {
        // Read and cleared by the writer thread, which then drains HadEncoding and writes out the
        // open batch.
        isFlush = true;
    }

    @Override
    public boolean isRecording() {
        return isStartWriteData2SD;
    }

    /**
     * 重排视频，音频帧时间戳顺序
     */
    private void completeFramePts(FrameData data) throws IOException, InterruptedException {
        // Three stages per frame: queue until both a video and an audio start time are known,
        // queue until 30 video frames are counted, then on the next video frame respace and write
        // the whole batch.
        long newPts = data.getTime();
        byte type = data.getType();
        if (startVideoQueuePts == 0 || startAudioQueuePts == 0) { //还不知视频音频每帧周期是多少
            ptsQueue.addLast(data);
            if (type != 8) {
                hadVideoNum++;
                if (startVideoQueuePts == 0) startVideoQueuePts = data.getTime();
                preVideoQueuePts = startVideoQueuePts;
            } else {
                if (startAudioQueuePts == 0) startAudioQueuePts = data.getTime();
                preAudioQueuePts = startAudioQueuePts;
            }
        } else if (hadVideoNum < MAX_FRAMENUM || type == 8) {
            ptsQueue.add(data);
            if (type != 8) {
                hadVideoNum++;
                preVideoQueuePts = newPts;
            } else {
                preAudioQueuePts = newPts;
            }
        } else {  //开始加不带时间戳帧到待写文件队列
            // The span from the batch's first video frame to this new one is split over the queued
            // video frames, scaled by 1000: start 1000, new 2000, 30 frames gives 1000000/30 =
            // 33333 per frame.
            long avgPtsVideo = (newPts - startVideoQueuePts) * 1000l / hadVideoNum;
            int audioSize = ptsQueue.size() - hadVideoNum;
            long avgPtsAudio = 0;
            if (audioSize > 1) {
                // Audio spans first to last audio frame over audioSize-1 gaps: start 1000, last
                // 1960, 25 frames gives 960000/24 = 40000; with one or no audio frame the spacing
                // stays 0.
                avgPtsAudio = (preAudioQueuePts - startAudioQueuePts) * 1000l / (audioSize - 1);
            }
            int size = HadEncoding.size();
            if (size == 0) {
                ELog.i("HadEncoding", "size==0,isStartWriteData2SD=" + isStartWriteData2SD);
            }
            // The pause after each write comes from DataManager and depends on how many frames
            // still wait in HadEncoding.
            int delayTime = dataManager.getDelayTime(size);
            int videoIndex = 0, audioIndex = 0;
            FrameData frameData = ptsQueue.poll();
            while (frameData != null) {
                if (frameData.getType() == 8) {
                    frameData.setTime(startAudioQueuePts * 1000l + avgPtsAudio * audioIndex);
                    audioIndex++;
                } else {
                    // With the numbers above, video index 2 gets 1000000 + 2*33333 = 1066666.
                    frameData.setTime(startVideoQueuePts * 1000l + avgPtsVideo * videoIndex);
                    videoIndex++;
                }
                // The priority queue interleaves the respaced audio and video frames in time
                // order.
                tmpQueue.add(frameData);
                frameData = ptsQueue.poll();
            }
            frameData = tmpQueue.poll();
            while (frameData != null) {
                dataManager.writeData2SDBuffer(frameData);
                Thread.sleep(delayTime);
                frameData = tmpQueue.poll();
            }
            dataManager.flushWritePos();  //更新文件
            // The closing video frame becomes the first frame of the next batch; audio start is
            // reset so the next audio frame sets it again.
            hadVideoNum = 0;
            startVideoQueuePts = newPts;
            preVideoQueuePts = newPts;
            ptsQueue.add(data);
            hadVideoNum++;
            startAudioQueuePts = 0;
            preAudioQueuePts = 0;
        }
    }

    private void completeFramePtsflush() throws IOException, InterruptedException {
        // Writes out whatever batch is left, even under 30 video frames, then resets all batch
        // timing to zero.
        int totalTmp = ptsQueue.size();
        if (totalTmp == 0) {
            hadVideoNum = 0;
            startVideoQueuePts = 0;
            preVideoQueuePts = 0;
            startAudioQueuePts = 0;
            preAudioQueuePts = 0;
            return;
        }
        long avgPtsVideo = 0, avgPtsAudio = 0;
        // Video spacing here spans first to last video frame over hadVideoNum-1 gaps, since no
        // following frame marks the batch end; a single video frame leaves it 0.
        if (hadVideoNum > 1)
            avgPtsVideo = (preVideoQueuePts - startVideoQueuePts) * 1000l / (hadVideoNum - 1);
        if (totalTmp - hadVideoNum > 1)
            avgPtsAudio = (preAudioQueuePts - startAudioQueuePts) * 1000l / (totalTmp - hadVideoNum - 1);
        ELog.i("completeFramePts", "completeFramePtsflush......avgPtsVideo=" + avgPtsVideo + ",avgPtsAudio=" + avgPtsAudio + ",hadVideoNum=" + hadVideoNum + ",videoSize=" + (ptsQueue.size() - hadVideoNum));
        int size = HadEncoding.size();
        if (size == 0) {
            ELog.i("HadEncoding", "size==0,isStartWriteData2SD=" + isStartWriteData2SD);
        }
        int delayTime = dataManager.getDelayTime(size);
        ELog.i("completeFramePtsflush", "delayTime=" + delayTime);
        int videoIndex = 0, audioIndex = 0;
        FrameData frameData = ptsQueue.poll();
        // Unlike the full-batch path, frames are written in queue order without re-sorting by
        // their new times.
        while (frameData != null) {
            if (frameData.getType() == 8) {
                frameData.setTime(startAudioQueuePts * 1000l + avgPtsAudio * audioIndex);
                audioIndex++;
            } else {
                frameData.setTime(startVideoQueuePts * 1000l + avgPtsVideo * videoIndex);
                videoIndex++;
            }
            dataManager.writeData2SDBuffer(frameData);
            Thread.sleep(delayTime);
            frameData = ptsQueue.poll();
        }
        dataManager.flushWritePos();
        hadVideoNum = 0;
        startVideoQueuePts = 0;
        preVideoQueuePts = 0;
        startAudioQueuePts = 0;
        preAudioQueuePts = 0;
    }

    private class writeSDCard implements Runnable {
        @Override
        public void run() {
            try {
                // An exception ends the thread after logging; the file is still closed and the
                // latch released by the finally block below.
                readyBeforeWrite();
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
                ELogger.debug(getClass(), e);
            }
        }

        private void readyBeforeWrite() throws IOException, InterruptedException {
            try {
                dataManager.openWriteFile();
                while (isRun && MyApplication.isRunAllThread) {
                    // Clears the alive flag on each pass, so whoever sets it can see the loop is
                    // still running.
                    if (CheckThreadAliveRunnable.threadAlive_SmoothRecorderWithAudio) {
                        ELogger.debug(getClass(), "SmoothRecorderWithAudio write2SD alive");
                        CheckThreadAliveRunnable.threadAlive_SmoothRecorderWithAudio = false;
                    }
                    // Flush mode takes one queued frame per pass; once the queue is empty the open
                    // batch is written and normal mode resumes.
                    if (isFlush) {
                        FrameData frameData = HadEncoding.poll();
                        if (frameData != null) {
                            completeFramePts(frameData);
                            Thread.sleep(2);
                        } else {
                            isFlush = false;
                            completeFramePtsflush();
                            Thread.sleep(10);
                        }
                        // Called on every flush-mode pass, after each frame as well as after the
                        // final batch.
                        dataManager.writeSDCardComplete();
                        continue;
                    }
                    if (bBeginWrite) { //开启写数据开关
                        bBeginWrite = false;
                        int count = 20;  //20*200 = 4000 ms = 4s
                        // Ends the pause early if stop() clears isRun.
                        while (isRun && count-- > 0) {
                            Thread.sleep(200);
                        }
                    }
                    // Normal mode: one frame per pass, with a short sleep when the queue is empty.
                    FrameData frameData = HadEncoding.poll();
                    if (frameData != null) {
                        completeFramePts(frameData);
                        Thread.sleep(2);
                    } else {
                        Thread.sleep(10);
                    }
                }
                // stop() ends the loop: the frames still queued, and the open batch, are written
                // before the file closes.
                FrameData frameData;
                while ((frameData = HadEncoding.poll()) != null) {
                    completeFramePts(frameData);
                }
                completeFramePtsflush();
            } finally {
                // Reached when the loop exits, normally or by an exception.
                dataManager.closeWriteFile();
                // Releases a start() or stop() waiting on this run.
                latch.countDown();
            }
        }
    }
}
