/*
 * Reports a face ID together with the device IP, the user ID and a type.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

public interface OnGetFaceIDListener {      // 这里是 内部装维人脸的id
    void getFaceID(String ip, String userID, int type);
}
