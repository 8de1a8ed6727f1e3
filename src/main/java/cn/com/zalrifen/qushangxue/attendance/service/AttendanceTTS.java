/*
 * Base class for the attendance speech engines. The constructor runs initDirectory, then copies
 * each asset listed by getSourceInfo to its destination path, then calls initTTs. Texts given to
 * speak go to the subclass through speak_Child, and are added to needSpeakWords only when it
 * returns true. pollOutSpeakFinish removes finished texts from the queue. The queue's length
 * drives the hello-word check and the speech speed.
 */
package cn.com.zalrifen.qushangxue.attendance.service;

import android.content.Context;

import cn.com.zalrifen.qushangxue.attendance.domain.SpeakWord;
import cn.com.zalrifen.utils.ELog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class AttendanceTTS {
    protected Context context;
    /**
     * Texts stay in the order they were queued. The head is the one expected to finish next, which
     * pollOutSpeakFinish and getLastWord rely on.
     */
    protected LinkedBlockingQueue<SpeakWord> needSpeakWords = new LinkedBlockingQueue<>();

    /**
     * The order matters: isNeedCoverSource and getSourceInfo are read only after initDirectory has
     * run, and initTTs runs only after the copies. These abstract calls run before the subclass
     * constructor body.
     */
    AttendanceTTS(Context context){
        this.context = context;
        initDirectory();
        initSource(isNeedCoverSource());
        initTTs();
    }

    protected abstract boolean isNeedCoverSource();

    protected abstract void initDirectory();

    public int getSpeakWaitSize() {
        return needSpeakWords.size();
    }

    /**
     * 复制语音资源到sd卡
     */
    private void initSource(boolean isCover) {
        // Keys are asset paths and values are destination file paths. An empty map copies nothing.
        Map<String, String> sourceSet = getSourceInfo();
        for (Map.Entry<String,String> entry : sourceSet.entrySet()){
            copyFromAssetsToSdcard(isCover, entry.getKey(), entry.getValue());
        }
    }


    public final boolean isNeedAddHelloWord() {
        // True for an empty queue or a queue with one text, false from two texts upward.
        return getHadWaitWords() < 2 ? true : false;
    }


    protected abstract Map<String,String> getSourceInfo();

    /**
     * 将播报文本(带播报优先级)放进队列发音
     */
    final void speak(SpeakWord speakWord) {
        //放进等待发音队列
        if (speak_Child(speakWord)) {
            // A false return from speak_Child leaves the queue unchanged, so that text is never
            // tracked here.
            putIn2WaitSpeak(speakWord);
        }
    }

    /**
     * 供继承类初始化TTS
     */
    protected abstract void initTTs();

    /**
     * 实际发音
     * @param speakWord 播报文本
     * @return 是否需要继续放进等待发音列表
     */
    protected abstract boolean speak_Child(SpeakWord speakWord);

    //将语音资源复制到sd卡
    private void copyFromAssetsToSdcard(boolean isCover, String source, String dest) {
        File file = new File(dest);
        // An existing destination file is kept unless isCover is set. Copy errors are printed
        // and a partly written file is removed, so a later start copies it again.
        if (isCover || !file.exists()) {
            InputStream is = null;
            FileOutputStream fos = null; // 输出到 SD 卡的输出流
            try {
                is = context.getResources().getAssets().open(source); // 获取assets下的资源  原始资源文件

                fos = new FileOutputStream(dest); // 获取 SD 卡输出流   复制到目标文件中去

                // 将资源文件写入到 SD 卡中
                byte[] buffer = new byte[1024];
                int length = 0;
                // read returns -1 at end of stream, which ends the loop. Each chunk of up to 1024
                // bytes is written with its actual length.
                while ((length = is.read(buffer, 0, buffer.length)) >= 0) {
                    fos.write(buffer, 0, length);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                if (fos != null) file.delete();
            } catch (IOException e) {
                e.printStackTrace();
                if (fos != null) file.delete();
            } finally {
                try {
                    if (fos != null)
                        fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (is != null)
                        is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 放进等待发音队列
     */
    void putIn2WaitSpeak(SpeakWord speakWord) {
        needSpeakWords.add(speakWord);
        ELog.i("speak_Child","putIn2WaitSpeak:" + needSpeakWords.size());
    }

    /**
     * 删除指定的待说语音及其之前的语音
     * @param word 指定的待说语音
     */
    final void pollOutSpeakFinish(String word) {
        // Drops entries from the head up to and including the first one whose text equals word. If
        // nothing matches, the whole queue ends up empty, and a null word never matches.
        SpeakWord poll = needSpeakWords.peek();
        while (poll != null){
            if (poll.getWords().equals(word)){
                needSpeakWords.poll();
                break;
            }
            needSpeakWords.poll();
            poll = needSpeakWords.peek();
        }
    }

    /**
     * 获取队首的待说语音
     */
    String getLastWord() {
        // Returns the text of the head entry, the earliest one still queued, or null when the
        // queue is empty.
        if (needSpeakWords.peek() != null) {
            return needSpeakWords.peek().getWords();
        }
        return null;
    }

    /**
     * 获取播放列表还未播放的剩余语音数
     */
    int getHadWaitWords() {
        return needSpeakWords.size();
    }

    /**
     * 更改语速
     */
    public int changeVoiceSpeed() {
        // Speed grows with the backlog. With default 5 and step 2, one waiting text gives 5, while
        // three give 5 + 2*3 = 11. Going from one to two waiting texts adds two steps at once.
        int size = getHadWaitWords();
        if (size < 2) {
            return getDefaultVoiceSpeed();
        } else {
            return getDefaultVoiceSpeed() + getVoiceSpeedStep() * (size);
        }
    }

    /**
     * 获取语速增加的步
     */
    abstract int getVoiceSpeedStep();

    /**
     * 获取默认语速
     */
    public abstract int getDefaultVoiceSpeed();

    /**
     * 保持引擎永不休眠
     */
    void keepSpeakerAlive() {
        // Sends an empty text through speak, so it is queued only if speak_Child returns true for
        // it.
        speak(new SpeakWord("", 0, getDefaultVoiceSpeed(), 3));
    }

    void makeDir(String path) {
        // mkdirs also creates missing parent directories. An existing path is left as it is.
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * 设置语速
     */
    protected abstract void setVoiceSpeed(int speed);

    /**
     * 释放资源
     */
    protected abstract void release();

}
