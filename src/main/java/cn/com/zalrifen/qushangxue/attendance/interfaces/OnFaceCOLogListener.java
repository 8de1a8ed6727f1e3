/*
 * Receives face log output, each entry as a tag and a message.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

/**
 * 获取人脸的log 日志
 */
public interface OnFaceCOLogListener {

    void getFaceLog(String tag, String log);
}
