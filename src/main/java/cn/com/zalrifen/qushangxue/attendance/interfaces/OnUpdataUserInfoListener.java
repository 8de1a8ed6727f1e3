/*
 * Reports fetching user data from the network: a start, progress as end and total counts, and an
 * end.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

public interface OnUpdataUserInfoListener {
    void tryStartGetUserDataFromNet();
    void updataUserInfo(int endNum, int totalNum);
    void tryEndGetUserDataFromNet();
}
