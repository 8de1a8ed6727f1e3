package cn.com.zalrifen.qushangxue.attendance.interfaces;

import cn.com.zalrifen.qushangxue.attendance.domain.FrameData;

/**
 * 录像机 父类
 */
public interface IRecorder {
    /**
     * 将帧数据 提供给录像机
     * @param frameData 帧数据
     */
    boolean addFrame(FrameData frameData);
    /**
     * The lifecycle calls return a boolean result, and isRecording reports the current state.
     */
    boolean stop();
    boolean start();
    void setFlush();
    void setWrite();
    boolean isRecording();
}
