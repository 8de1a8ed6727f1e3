/*
 * Contract for a video recorder that can be started and stopped.
 */
package cn.com.zalrifen.qushangxue.attendance.media;

/**
 * 视频录制接口
 *
 */
public interface VideoRecorder
{
    public boolean start();

    public void stop();
}
