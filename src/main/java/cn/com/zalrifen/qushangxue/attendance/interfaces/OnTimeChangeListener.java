/*
 * Signals a time change without any further details.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

public interface OnTimeChangeListener {
    void timeChange();
}
