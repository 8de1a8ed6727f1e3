package cn.com.zalrifen.qushangxue.attendance.media;

import android.content.Context;

import cn.com.zalrifen.qushangxue.attendance.domain.FrameData;
import cn.com.zalrifen.qushangxue.attendance.interfaces.IRecorder;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnINotifyUIListener;

/**
 * The recorder paired with HWVideoRecorder. It buffers and writes frames exactly as
 * SmoothRecorder does, so it hands every call to one.
 */
public class ShakeRecorder implements IRecorder {
    private static ShakeRecorder shakeRecorder;
    private final SmoothRecorder recorder;

    private ShakeRecorder(SmoothRecorder recorder) {
        this.recorder = recorder;
    }

    /**
     * Only the first call's arguments are used while an instance exists; stop() clears it.
     * isHeight is not used.
     */
    public static ShakeRecorder getInstance(Context context, DataManager dataManager, boolean isHeight,
            OnINotifyUIListener iNotifyUIListener, long frameQueueLength) {
        if (shakeRecorder == null) {
            synchronized (ShakeRecorder.class) {
                if (shakeRecorder == null) {
                    shakeRecorder = new ShakeRecorder(SmoothRecorder.getInstance(context, dataManager, iNotifyUIListener, frameQueueLength));
                }
            }
        }
        return shakeRecorder;
    }

    @Override
    public boolean addFrame(FrameData frameData) {
        return recorder.addFrame(frameData);
    }

    @Override
    public boolean stop() {
        shakeRecorder = null;
        return recorder.stop();
    }

    @Override
    public boolean start() {
        return recorder.start();
    }

    @Override
    public void setFlush() {
        recorder.setFlush();
    }

    @Override
    public void setWrite() {
        recorder.setWrite();
    }

    @Override
    public boolean isRecording() {
        return recorder.isRecording();
    }
}
