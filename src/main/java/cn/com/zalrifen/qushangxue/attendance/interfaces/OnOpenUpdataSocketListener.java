/*
 * Reports the stages of opening an update socket: start, end, success and error.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

public interface OnOpenUpdataSocketListener {
    public void OpenSuccess();
    public void OpenError();
    public void openStart();
    public void openEnd();
}
