/*
 * Signals that the write thread, the read thread or the check-info sending thread has exited.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

public interface OnThreadExitListener {

    void writeThreadExit();
    void readThreadExit();
    void sendCheckInfoThreadExit();
}
