package cn.com.zalrifen.qushangxue.attendance.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.SurfaceHolder;

import cn.com.zalrifen.qushangxue.attendance.MyApplication;
import cn.com.zalrifen.qushangxue.attendance.domain.FrameData;
import cn.com.zalrifen.qushangxue.attendance.interfaces.IRecorder;
import cn.com.zalrifen.qushangxue.attendance.service.CheckThreadAliveRunnable;
import cn.com.zalrifen.qushangxue.attendance.service.Tools;
import cn.com.zalrifen.utils.ELog;

import com.bririrel.jsx.elogger.ELogger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Records with the camera preview and a MediaCodec H.264 encoder (640x480). Each encoded frame
 * goes to the IRecorder as type 0x0A (I frame, SPS/PPS in front) or 9 (P frame). The name of
 * whoever just checked in (showNames) is stamped on the picture for a few seconds.
 */
public class SWVideoRecorder implements VideoRecorder, Camera.PreviewCallback, Runnable {
    private static final String TAG = "SWVideoRecorder";
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;
    private static final int FRAME_RATE = 20;
    private static final int BIT_RATE = 400000;
    private static final long CAPTION_TIME = 3000;

    private static SWVideoRecorder swVideoRecorder;
    private static boolean isBack = false;

    private final SurfaceHolder mSurfaceHolder;
    private final IRecorder mediaRecorder;
    private final LinkedBlockingQueue<String> showNames;
    private final LinkedBlockingQueue<byte[]> previewFrames = new LinkedBlockingQueue<>(2);

    private Camera mCamera;
    private MediaCodec mEncoder;
    private Thread encodeThread;
    private volatile boolean isRecording = false;
    private byte[] spsPps;
    private boolean[] captionMask;
    private int captionWidth;
    private long captionEnd;

    /**
     * The arguments only take effect when no instance exists; stop() clears the instance.
     */
    public static SWVideoRecorder getInstance(Context context, SurfaceHolder mSurfaceHolder, IRecorder mediaRecorder,
            LinkedBlockingQueue<String> showNames, boolean isBack) {
        if (swVideoRecorder == null) {
            synchronized (SWVideoRecorder.class) {
                if (swVideoRecorder == null) {
                    SWVideoRecorder.isBack = isBack;
                    swVideoRecorder = new SWVideoRecorder(mSurfaceHolder, mediaRecorder, showNames);
                }
            }
        }
        return swVideoRecorder;
    }

    private SWVideoRecorder(SurfaceHolder mSurfaceHolder, IRecorder mediaRecorder, LinkedBlockingQueue<String> showNames) {
        this.mSurfaceHolder = mSurfaceHolder;
        this.mediaRecorder = mediaRecorder;
        this.showNames = showNames;
    }

    @Override
    public boolean start() {
        release();
        if (mSurfaceHolder == null) {
            ELogger.debug(getClass(), "mSurfaceHolder == null");
            return false;
        }
        mCamera = Tools.openCamera(isBack);
        if (mCamera == null) {
            ELogger.debug(getClass(), "openCamera false");
            return false;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPreviewSize(WIDTH, HEIGHT);
            parameters.setPreviewFormat(ImageFormat.NV21);
            mCamera.setParameters(parameters);
        } catch (RuntimeException e) {
            ELogger.debug(getClass(), e);
        }
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, WIDTH, HEIGHT);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            mEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mEncoder.start();

            mCamera.setPreviewDisplay(mSurfaceHolder);
            int frameSize = WIDTH * HEIGHT * 3 / 2;
            for (int i = 0; i < 3; i++) {
                mCamera.addCallbackBuffer(new byte[frameSize]);
            }
            mCamera.setPreviewCallbackWithBuffer(this);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            ELogger.debug(getClass(), e);
            release();
            return false;
        }
        isRecording = true;
        encodeThread = new Thread(this, TAG);
        encodeThread.start();
        return true;
    }

    @Override
    public void stop() {
        release();
        swVideoRecorder = null;
    }

    private synchronized void release() {
        isRecording = false;
        if (encodeThread != null) {
            encodeThread.interrupt();
            try {
                encodeThread.join(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            encodeThread = null;
        }
        if (mCamera != null) {
            mCamera.setPreviewCallbackWithBuffer(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if (mEncoder != null) {
            try {
                mEncoder.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mEncoder.release();
            mEncoder = null;
        }
        previewFrames.clear();
        spsPps = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (CheckThreadAliveRunnable.threadAlive_onPreviewFrame) {
            ELogger.debug(getClass(), "onPreviewFrame alive");
            CheckThreadAliveRunnable.threadAlive_onPreviewFrame = false;
        }
        // A frame the encoder has no room for is dropped and its buffer handed back at once.
        if (data != null && (!isRecording || !previewFrames.offer(data))) {
            camera.addCallbackBuffer(data);
        }
    }

    /**
     * 编码线程
     */
    @Override
    public void run() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        byte[] nv12 = new byte[WIDTH * HEIGHT * 3 / 2];
        try {
            while (isRecording && MyApplication.isRunAllThread) {
                byte[] frame = previewFrames.poll(200, TimeUnit.MILLISECONDS);
                if (frame != null) {
                    nv21ToNv12(frame, nv12);
                    Camera camera = mCamera;
                    if (camera != null) {
                        camera.addCallbackBuffer(frame);
                    }
                    drawCaption(nv12);
                    int inIndex = mEncoder.dequeueInputBuffer(10000);
                    if (inIndex >= 0) {
                        ByteBuffer input = mEncoder.getInputBuffer(inIndex);
                        input.clear();
                        input.put(nv12);
                        mEncoder.queueInputBuffer(inIndex, 0, nv12.length, System.nanoTime() / 1000, 0);
                    }
                }
                drainEncoder(info);

                if (CheckThreadAliveRunnable.threadAlive_SWVideoRecorder) {
                    ELogger.debug(getClass(), "SWVideoRecorder alive");
                    CheckThreadAliveRunnable.threadAlive_SWVideoRecorder = false;
                }
            }
        } catch (InterruptedException e) {
            // stop() ends the thread
        } catch (RuntimeException e) {
            ELogger.debug(getClass(), e);
            ELog.i(TAG, "encode error: " + e);
        }
    }

    private void drainEncoder(MediaCodec.BufferInfo info) {
        int outIndex;
        while ((outIndex = mEncoder.dequeueOutputBuffer(info, 0)) >= 0) {
            ByteBuffer output = mEncoder.getOutputBuffer(outIndex);
            byte[] data = new byte[info.size];
            output.position(info.offset);
            output.limit(info.offset + info.size);
            output.get(data);
            mEncoder.releaseOutputBuffer(outIndex, false);

            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                spsPps = data;// start code, SPS, start code, PPS
            } else if ((info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 || isKeyFrame(data)) {
                byte[] frameData = data;
                if (spsPps != null) {
                    frameData = new byte[spsPps.length + data.length];
                    System.arraycopy(spsPps, 0, frameData, 0, spsPps.length);
                    System.arraycopy(data, 0, frameData, spsPps.length, data.length);
                }
                mediaRecorder.addFrame(new FrameData(frameData, (byte) 0x0A, System.currentTimeMillis()));
            } else if (info.size > 0) {
                mediaRecorder.addFrame(new FrameData(data, (byte) 9, System.currentTimeMillis()));
            }
        }
    }

    /**
     * An encoder that does not flag its sync frames still starts them with an IDR slice (NAL type 5)
     * or with the SPS (type 7) put in front of one.
     */
    private static boolean isKeyFrame(byte[] data) {
        int i = data.length > 4 && data[2] == 0 ? 4 : 3;
        int type = data.length > i ? data[i] & 0x1F : 0;
        return type == 5 || type == 7;
    }

    /**
     * NV21 (camera, V before U) to NV12 (encoder, U before V).
     */
    private static void nv21ToNv12(byte[] nv21, byte[] nv12) {
        int ySize = WIDTH * HEIGHT;
        System.arraycopy(nv21, 0, nv12, 0, ySize);
        for (int i = ySize; i + 1 < nv12.length; i += 2) {
            nv12[i] = nv21[i + 1];
            nv12[i + 1] = nv21[i];
        }
    }

    /**
     * Writes the latest checked-in name in white into the bottom left of the luma plane.
     */
    private void drawCaption(byte[] nv12) {
        String name = null;
        if (showNames != null) {
            String next;
            while ((next = showNames.poll()) != null) {
                name = next;
            }
        }
        if (name != null) {
            captionMask = renderCaption(name);
            captionEnd = System.currentTimeMillis() + CAPTION_TIME;
        }
        if (captionMask == null) {
            return;
        }
        if (System.currentTimeMillis() > captionEnd) {
            captionMask = null;
            return;
        }
        int captionHeight = captionMask.length / captionWidth;
        int top = HEIGHT - captionHeight - 8;
        for (int y = 0; y < captionHeight; y++) {
            int row = (top + y) * WIDTH + 8;
            for (int x = 0; x < captionWidth; x++) {
                if (captionMask[y * captionWidth + x]) {
                    nv12[row + x] = (byte) 235;
                }
            }
        }
    }

    private boolean[] renderCaption(String name) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(36);
        captionWidth = Math.max(1, Math.min(WIDTH - 16, (int) Math.ceil(paint.measureText(name))));
        int captionHeight = 48;
        Bitmap bitmap = Bitmap.createBitmap(captionWidth, captionHeight, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(name, 0, captionHeight - 12, paint);
        int[] pixels = new int[captionWidth * captionHeight];
        bitmap.getPixels(pixels, 0, captionWidth, 0, 0, captionWidth, captionHeight);
        bitmap.recycle();
        boolean[] mask = new boolean[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            mask[i] = Color.alpha(pixels[i]) > 128;
        }
        return mask;
    }
}
