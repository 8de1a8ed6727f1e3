/*
 * Reports a current and a read position, each as a file number paired with a position.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

public interface OnGetCurDataRetentionListener {
    void getFileNumPos(int curFileNum, long curFilePos, int readFileNum, long readPos);
}
