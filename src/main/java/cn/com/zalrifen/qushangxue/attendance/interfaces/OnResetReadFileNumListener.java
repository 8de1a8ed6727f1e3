/*
 * Asks the listener to reset the read file number to num.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

public interface OnResetReadFileNumListener {
    void resetReadFileNum(int num);
}
