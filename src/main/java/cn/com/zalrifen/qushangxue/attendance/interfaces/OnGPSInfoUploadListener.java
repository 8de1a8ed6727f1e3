/*
 * Declares five callbacks for GPS location and upload states, plus five distinct int constants
 * that name the error, success, waiting, upload-error and normal states.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

public interface OnGPSInfoUploadListener {
    int GPS_LOCATION_ERROR = 0x003;                // 当前GPS 定位错误
    int GPS_LOCATION_SUCCESS = 0x012;           // 当前GPS 定位成功
    int GPS_LOCATION_WAITE = 0x01c;           // 当前GPS 等待定位
    int GPS_UPLOAD_ERROR = 0x008;                  // 当前GPS 上传错误
    int GPS_NORMAL= 0x00c;

    void OnLocationError();
    void OnLocationSuccess();
    void OnGPSUpLoading();
    void OnGPSUpLoadingError();
    void OnWaiteLocation();
}
