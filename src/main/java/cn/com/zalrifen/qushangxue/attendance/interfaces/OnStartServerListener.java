/*
 * Reports the start of the face recognition server through a success or an error callback.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

/**
 * 启动 人脸识别的服务
 */
public interface OnStartServerListener {

    void startServerSuccess();

    void startServerError();
}
