/*
 * Reports a face data download in three stages: a start, then progress for each item with the
 * total count, download type and a success flag, then an end.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

import cn.com.zalrifen.qushangxue.attendance.domain.DownloadFaceInfo;
import cn.com.zalrifen.qushangxue.attendance.domain.FaceDownloadType;

public interface OnDownLoadFaceDataListener {

    void startDownloadFaceData(boolean b);
    void progressDownloadFaceData(int totalNum, DownloadFaceInfo info, FaceDownloadType downType, boolean success);
    void endDownloadFaceData(boolean b);
}
