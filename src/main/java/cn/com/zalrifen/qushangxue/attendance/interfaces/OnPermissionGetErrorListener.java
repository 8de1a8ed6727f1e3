/*
 * Reports a permission or location error by tag, and holds the tag strings and the Android camera
 * and audio-recording permission names as constants.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

public interface OnPermissionGetErrorListener {
    String TAG_LOCA = "loca";
    String TAG_PERMISSION = "permission";
    String CAMERA = "android.permission.CAMERA";
    String AUDIO = "android.permission.RECORD_AUDIO";
    void getPermissionError(String tag, String error);
}
