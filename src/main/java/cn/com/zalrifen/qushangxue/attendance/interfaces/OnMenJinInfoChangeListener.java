/*
 * Signals a change in the door access settings, with no arguments.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

public interface OnMenJinInfoChangeListener {
    /**
     * 门禁信息 设置改变
     */
    void menJinInfoChange();
}
