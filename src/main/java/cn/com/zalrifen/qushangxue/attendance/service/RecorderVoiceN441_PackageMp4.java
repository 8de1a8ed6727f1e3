/*
 * Records microphone audio and hands it on as AAC frames, split over two threads that share a pair
 * of queues. run() opens the AudioRecord and the native AAC encoder, then starts the ecodingAudio
 * thread. It reads 1024-sample frames, stamps each with the wall-clock time and queues both. The
 * encoder thread polls those queues in the same order, encodes each frame and passes the result as
 * a type-8 FrameData to IRecorder.addFrame. close() only clears isRecodering; after that the
 * capture loop releases the recorder and the encoder loop destroys the encoder handle.
 */
package cn.com.zalrifen.qushangxue.attendance.service;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import cn.com.zalrifen.qushangxue.attendance.MyApplication;
import cn.com.zalrifen.qushangxue.attendance.domain.FrameData;
import cn.com.zalrifen.qushangxue.attendance.interfaces.Const;
import cn.com.zalrifen.qushangxue.attendance.interfaces.IRecorder;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.UtilsSPWriteRead;

import com.ffmpeg.AACEncode;
import com.ffmpeg.AudioMeter;
import com.bririrel.jsx.elogger.ELogger;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 录音类
 */
public class RecorderVoiceN441_PackageMp4 implements Runnable {

    /**
     * Used as both the section name and the key in the shared-preference calls that cache the
     * sample rate.
     */
    private final String SAMPLINGRATE = "samplingRate";

    private final String AUDIOFORMAT = "AudioFormat";
    private final String CHANNELCONFIG = "mChannelConfig";

    private int sampleRate;
    /**
     * Sample rate passed to the encoder as its output rate. The input rate is sampleRate.
     */
    private int OUTPUT_SAMPLERATE = 44100;
    /**
     * Samples per frame. The same value is the frame size given to AACEncode.Initialize and
     * EncodeOneFrame, so capture and encoding agree on frame length.
     */
    int needRead = 1024;//每帧读取的采样数

    /**
     * 音频通道 (不加修改)
     **/
    private int channelConfig = 2;

    /**
     * 音频格式 (不加修改)
     **/
    private int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Volatile because close() writes it from another thread while the capture loop and the
     * encoder loop both read it.
     */
    private volatile boolean isRecodering;//是否正在录音

    private Context context;

    private IRecorder mediaRecorder;
    /**
     * Native encoder handle, where 0 means not created or already destroyed. It is set by the
     * capture thread, and read and finally reset by the encoder thread.
     */
    private AtomicLong Initialize = new AtomicLong(0);
    private AudioRecord audioRecord;

    /**
     * Works in step with audioPts: every frame added here has its timestamp added to audioPts just
     * before, so polling both in order pairs them.
     */
    private LinkedBlockingQueue<short[]> audioBytes = new LinkedBlockingQueue<>();
    private LinkedBlockingQueue<Long> audioPts = new LinkedBlockingQueue<>();

    public RecorderVoiceN441_PackageMp4(Context context, IRecorder mediaRecorder) {
        this.context = context;
        this.mediaRecorder = mediaRecorder;
        initSampleRate();
    }

    /**
     * 录音采样率
     */
    private void initSampleRate() {
        // A stored 0 (the default) means no rate has been cached yet.
        sampleRate = (int) UtilsSPWriteRead.readInfoFromSpWithPath(context, Const.FILE_NAME_MY_SP, SAMPLINGRATE, SAMPLINGRATE, 0);
        // On first use the rate is probed through AudioMeter and persisted, so later instances
        // skip the probe.
        if (sampleRate == 0) {
            AudioMeter audioMeter = AudioMeter.getInstance();
            sampleRate = audioMeter.getSampleRate();
            UtilsSPWriteRead.writeInfoToSpWithPath(context, Const.FILE_NAME_MY_SP, SAMPLINGRATE, SAMPLINGRATE, sampleRate);
        }
    }

    @Override
    public void run() {
        // -1 means the recorder or the encoder failed to start. initAduioRecoder has already
        // released what it opened.
        int bufferSize = initAduioRecoder();
        if (bufferSize == -1) {
            close();
            return;
        }

        int needRead = this.needRead;

        boolean isNeedRun = true;

        // Started only after initAduioRecoder set isRecodering to true; otherwise the encoder loop
        // would exit at once.
        new Thread(new ecodingAudio()).start();

        while (isNeedRun) {

            // A fresh array per frame is needed because the queued array now belongs to the
            // encoder thread. Reusing one would overwrite frames still waiting to be encoded.
            short[] audioTemp = new short[needRead];

            int read = 0;

            // read() may return fewer samples than asked, so this loop keeps reading at offset
            // read until the frame is full, e.g. 600 then 424 samples to reach 1024.
            while (true) {
                if (!isRecodering || !MyApplication.isRunAllThread) {
                    isNeedRun = false;
                    break;
                }
                // When the shared flag is set, log and clear it, so whoever set it can see this
                // loop is still running.
                if (CheckThreadAliveRunnable.threadAlive_RecoderVoiceN441_PackagMp4) {
                    ELogger.debug(getClass(), "RecoderVoiceN441_PackagMp4 alive");
                    CheckThreadAliveRunnable.threadAlive_RecoderVoiceN441_PackagMp4 = false;
                }

                int needreadNext = needRead - read;
                int readNext = audioRecord.read(audioTemp, read, needreadNext);

                // Negative results are AudioRecord error codes and end capture. A zero result adds
                // nothing and the loop reads again.
                if (readNext >= 0) {
                    read += readNext;

                    if (needRead == read) {
                        // The timestamp is taken when the frame is complete, in milliseconds, not
                        // when its first sample arrived.
                        long pts = System.currentTimeMillis();
                        audioPts.add(pts);
                        audioBytes.add(audioTemp);
                        break;
                    }
                } else {
                    isNeedRun = false;
                    break;
                }
            }
        }
        // Only the recorder is released here; the encoder handle is destroyed by the encoder
        // thread when its own loop ends.
        audioRecord.stop();
        audioRecord.release();
        audioRecord = null;

    }

    private FrameData completeVoice_PackagMp4(byte[] audioTempBytes, int readN2,
                                              long pts) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(readN2);
        byteBuffer.put(audioTempBytes, 0, readN2);
        return new FrameData(byteBuffer.array(), (byte) 8, pts);
    }

    /**
     * Copies just the first readN2 encoded bytes into an array of exactly that size, because the
     * encoder thread reuses its output buffer for every frame.
     */
    private FrameData completeVoice(byte[] audioTempBytes, int readN2, long pts) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(readN2);
        byteBuffer.put(audioTempBytes, 0, readN2);
        return new FrameData(byteBuffer.array(), (byte) 8, pts);
    }

    /**
     * 关闭
     */
    public synchronized void close() {
        // Setting the flag is all close() does: each loop notices it on its next check and cleans
        // up its own resources.
        ELog.i("close", "RecoderVoiceN441_PackagMp4...." + "isRecodering=" + isRecodering);
        isRecodering = false;
    }

    private int initAduioRecoder() {
        try {
            // The minimum buffer size is also used as the AudioRecord buffer size.
            int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioEncoding);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, audioEncoding, bufferSize);
            audioRecord.startRecording();

            ELog.i("initSampleRate", "bufferSize=" + bufferSize);
            // Initialize returns a handle, and 0 counts as failure below.
            Initialize.set(AACEncode.Initialize(sampleRate, 1024, false, OUTPUT_SAMPLERATE, 64000));
            ELog.i("Destory", "Initialize=" + Initialize);
            // If the encoder fails, the recorder already started is stopped and released, so run()
            // returns without recording.
            if (Initialize.get() == 0) {
                isRecodering = false;
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
                return -1;
            } else {
                isRecodering = true;
                return bufferSize;
            }
        } catch (Exception e) {
            // Any exception is reported as a missing RECORD_AUDIO permission through the error
            // broadcast.
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
            Tools.sendStringBrodCast_ErrorPermission(context, new String[]{
                    "android.permission.RECORD_AUDIO", "RecoderVoiceN441_PackagMp4.initAduioRecoder"});
            return -1;
        }
    }

    /**
     * 获取没有编码的音频数量
     */
    public int getAudioNotEcodingSize() {
        // Number of captured frames still waiting for the encoder. It grows if encoding falls
        // behind capture.
        return audioBytes.size();
    }

    /**
     * Runs on its own thread, started from run(), for as long as isRecodering and the global run
     * flag stay true.
     */
    class ecodingAudio implements Runnable {

        @Override
        public void run() {
            // A single output buffer is reused for every frame. completeVoice copies out each
            // result.
            byte[] buffer = new byte[needRead * 5];

            int encodedSize = 0;
            while (isRecodering && MyApplication.isRunAllThread) {
                if (CheckThreadAliveRunnable.threadAlive_RecoderVoiceN441_PackagMp4_ecodingAudio) {
                    ELogger.debug(getClass(), "RecoderVoiceN441_PackagMp4_ecodingAudio alive");
                    CheckThreadAliveRunnable.threadAlive_RecoderVoiceN441_PackagMp4_ecodingAudio = false;
                }

                short[] needEcoding = audioBytes.poll();

                // An empty queue is polled every 5 ms instead of a blocking take, so the stop
                // flags are rechecked while idle.
                if (needEcoding == null) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                // Safe to unbox because each timestamp was queued before its frame.
                long pts = audioPts.poll();

                // A zero handle means the encoder is gone, so encoding stops even while frames
                // remain queued.
                if (Initialize.get() == 0) {
                    break;
                }
                encodedSize = AACEncode.EncodeOneFrame(Initialize.get(),
                        needEcoding, 0, needRead, buffer);
                // A non-positive size yields no frame for this input.
                if (encodedSize > 0) {
                    FrameData frameData = completeVoice(buffer, encodedSize, pts);
                    mediaRecorder.addFrame(frameData);
                }
            }
            // Destroys the encoder once and resets the handle to 0 so no later code uses it.
            if (Initialize.get() != 0) {
                AACEncode.Destory(Initialize.get());
                Initialize.set(0);
            }


        }
    }
}
