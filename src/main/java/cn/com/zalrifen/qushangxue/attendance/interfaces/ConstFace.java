package cn.com.zalrifen.qushangxue.attendance.interfaces;

import android.os.Environment;

/**
 * Folders of the face data and of the downloaded APKs.
 */
public class ConstFace {
    private static final String ROOT = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/ZalrifenData/";

    /** 人脸特征文件夹, 调用者直接拼 "JsxFaceData_<faceID>.data", 所以以 "/" 结尾 */
    public static final String faceDataPath = ROOT + "faceData/";
    /** APK 下载文件夹 */
    public static final String appDownLoadDir = ROOT + "download";
}
