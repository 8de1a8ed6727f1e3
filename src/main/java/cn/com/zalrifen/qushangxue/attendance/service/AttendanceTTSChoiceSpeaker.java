/*
 * Holds both speech engines at once and forwards each call to the one selected by isBaidu. The
 * choice is re-evaluated only inside isNeedAddHelloWord. The Baidu engine is chosen when the
 * network type read at construction is 1 and setConn last reported a connection. On a switch, both
 * engines are stopped before the flag changes.
 */
package cn.com.zalrifen.qushangxue.attendance.service;

import android.content.Context;

import cn.com.zalrifen.qushangxue.attendance.MyApplication;
import cn.com.zalrifen.qushangxue.attendance.domain.SpeakWord;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 *选择发音者
 */
public class AttendanceTTSChoiceSpeaker {
    private AtomicBoolean isBaidu;
    private InitBaiDuTTS initBaiDuTTS;
    private InitYZSTTS_Local initYZSTTS_local;
    private AtomicBoolean isConn = new AtomicBoolean(false);
    /**
     * Read once, when the object is created, so a later change of network type is not seen.
     */
    private boolean isTeleNet = MyApplication.machine.getNetWorkType() == 1 ? true : false;

    /**
     * Both engines are built and initialised here, though only one speaks at a time. The local
     * engine is active until the first switch.
     */
    AttendanceTTSChoiceSpeaker(Context context) {
        isBaidu = new AtomicBoolean(false);
        initBaiDuTTS = new InitBaiDuTTS(context);
        initYZSTTS_local = new InitYZSTTS_Local(context);
    }
    public void setConn(boolean isConn) {
        this.isConn.set(isConn);
    }

    private int getWaitSpeakSize() {
        if (isBaidu.get()){
            return initBaiDuTTS.getSpeakWaitSize();
        } else {
            return initYZSTTS_local.getSpeakWaitSize();
        }
    }

    public void speak(SpeakWord speakWord) {
        // Texts of level 1 are dropped once the active engine has 10 or more waiting, while other
        // levels are always passed on. Example: with 12 waiting, a level 1 text is discarded and a
        // level 2 text is spoken.
        if (getWaitSpeakSize() < 10 || speakWord.getLevel() != 1) {
            if (isBaidu.get()) {
                initBaiDuTTS.speak(speakWord);
            } else {
                initYZSTTS_local.speak(speakWord);
            }
        }
    }
    /**
     * 是否要使用百度发音
     */
    private void isSpeakByBaiDu() {
        // XOR is true only when the wanted engine differs from the current one, so repeated calls
        // with an unchanged state stop nothing.
        boolean isNeedUseBaiDu = isTeleNet && isConn.get() ? true : false;
        if (isBaidu.get() ^ isNeedUseBaiDu) {//异或
            initBaiDuTTS.stopAll();
            initYZSTTS_local.stopAll();
            this.isBaidu.set(isNeedUseBaiDu);
        }
    }

    public boolean isNeedAddHelloWord() {
        isSpeakByBaiDu();
        if (isBaidu.get()) {
            return initBaiDuTTS.isNeedAddHelloWord();
        } else {
            return initYZSTTS_local.isNeedAddHelloWord();
        }
    }

    int getHadWaitWords() {
        if (isBaidu.get()) {
            return initBaiDuTTS.getHadWaitWords();
        } else {
            return initYZSTTS_local.getHadWaitWords();
        }
    }

    public int changeVoiceSpeed() {
        if (isBaidu.get()) {
            return initBaiDuTTS.changeVoiceSpeed();
        } else {
            return initYZSTTS_local.changeVoiceSpeed();
        }
    }

    void keepSpeakerAlive() {
        // Both engines are kept alive, not only the active one.
        initBaiDuTTS.keepSpeakerAlive();
        initYZSTTS_local.keepSpeakerAlive();
    }

    public int getDefaultVoiceSpeed() {
        if (isBaidu.get()) {
            return initBaiDuTTS.getDefaultVoiceSpeed();
        } else {
            return initYZSTTS_local.getDefaultVoiceSpeed();
        }
    }
}
