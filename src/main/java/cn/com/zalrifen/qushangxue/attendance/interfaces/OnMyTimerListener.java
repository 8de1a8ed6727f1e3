/*
 * Single timer callback whose name refers to a six-second tick.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

public interface OnMyTimerListener {
    void onMyTime_6s();
}
