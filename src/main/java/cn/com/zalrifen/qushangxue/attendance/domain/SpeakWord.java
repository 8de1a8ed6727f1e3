/*
 * Holds one text to be spoken, with its speed, a priority level and the index where the name ends
 * within the text.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import cn.com.zalrifen.utils.ELog;

public class SpeakWord {
    /**
     * The constructor stores whatever level is passed without checking it against these three
     * values. The field default of 0 is always replaced, and level has no setter.
     */
    public static final int LEVEL_NAME = 1;//播放名字
    public static final int LEVEL_BIRTHDAY = 2;//播放生日
    public static final int LEVEL_SYSTEM_INFO = 3;//播放系统提示的语音信息

    private int level = 0;//分级播放，名字,生日,语音包
    private int voiceSpeed = 0;//播放速度
    private String words;//待播放语音
    private int nameEnd = 0;//名字的结束位置
    public int getVoiceSpeed() {
        return voiceSpeed;
    }

    public void setVoiceSpeed(int voiceSpeed) {
        this.voiceSpeed = voiceSpeed;
    }

    public SpeakWord(String words, int nameEnd, int voiceSpeed, int level) {
        this.level = level;
        this.words = words;
        this.nameEnd = nameEnd;
        this.voiceSpeed = voiceSpeed;
        // Logs the speed each time an instance is created.
        ELog.i("SpeakWord","voiceSpeed="+voiceSpeed);
    }

    public int getLevel() {
        return level;
    }

    @Override
    public String toString() {
        // Returns only the words, so string concatenation with a SpeakWord yields the raw text.
        return words;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public int getNameEnd() {
        return nameEnd;
    }

    public void setNameEnd(int nameEnd) {
        this.nameEnd = nameEnd;
    }
}
