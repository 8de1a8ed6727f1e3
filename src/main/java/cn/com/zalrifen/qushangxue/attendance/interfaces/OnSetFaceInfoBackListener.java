/*
 * Reports a face info result for a device IP, with an error code and a flag.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

public interface OnSetFaceInfoBackListener {
    void setFaceInfoBack(String ip, int errorCode, boolean b);
}
