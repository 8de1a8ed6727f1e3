/*
 * Log sink with separate send, write and status outputs, plus a request to speak text.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

public interface OnLogListener {
    void onLog_send(String tag);

    void onLog_write(String tag);
    /**
     * 状态日志
     */
    void onStatu(String tag);
    void onStatu_write(String tag);

    void onNeedSpeak(String speakWord);
}
