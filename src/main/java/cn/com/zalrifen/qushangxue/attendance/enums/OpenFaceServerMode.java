/*
 * Selects whether the face-recognition service starts in normal or test mode.
 */
package cn.com.zalrifen.qushangxue.attendance.enums;

/**
 * 开启人脸识别服务的模式类型
 */

public enum OpenFaceServerMode {
    Normal,                             //正常模式
    Test                                //测试模式
}
