/*
 * Reports that a thread has started and ended; the end callback carries a tag.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

/**
 * 线程状态 监听
 */
public interface OnThreadProgressListener {
    void onStart();
    void onEnd(String tag);
}
