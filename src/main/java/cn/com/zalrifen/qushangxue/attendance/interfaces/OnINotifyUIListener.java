/*
 * Callbacks that carry work results to the UI: send and write log flags per tag, a recorder reboot
 * by type, connection logs, speech, file progress, a restart request and recorder status text.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

import cn.com.zalrifen.qushangxue.attendance.domain.SpeakWord;

public interface OnINotifyUIListener {
    void sendUiLog(String tag, boolean b);

    void writeUILog(String tag, boolean b);

    void rebootRecoder(int type);

    /**
     * 更新 联网日志 UI
     */
    void connectUiLog(String tag);

    void onNeedSpeak(SpeakWord speakWord);
    void onInitFilesProgress(int progress);

    void needRestart();

    void recoderWorkUiLog(String str);

}
