/*
 * Speaks attendance sentences through the offline SpeechSynthesizer, one sentence at a time. A
 * sentence starts only while isCanAdd is true. speakWithBuffer clears the flag on start, and the
 * completion event, errors, stopAll or a refused start set it back. A sentence that arrives while
 * the player is busy, or while earlier sentences still wait, goes into hadGetWord. The
 * CheckWaitBuffer thread, started by the constructor, polls the head of that queue. It retries
 * every 100 ms until the player is free, then starts the sentence, registers it with
 * putIn2WaitSpeak and removes it. initDirectory sets the model paths that initTTs passes to the
 * player, so it must run first.
 */
package cn.com.zalrifen.qushangxue.attendance.service;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import cn.com.zalrifen.qushangxue.attendance.domain.SpeakWord;
import cn.com.zalrifen.qushangxue.attendance.receiver.NeedDoSomeThingWithSpeakEndReceiver;
import cn.com.zalrifen.utils.ELog;

import com.unisound.client.SpeechSynthesizer;
import com.unisound.client.SpeechSynthesizerListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 安卓云之声  tts，配置
 * <p>
 * 离线需要使用的属性mFrontendModel, mBackendModel
 */
public class InitYZSTTS_Local extends AttendanceTTS {
    private static final int SPEAK_SPEED_MIN = 50;
    private static final int SPEAK_SPEED_MAX = 100;

    private SpeechSynthesizer mTTSPlayer;

    private String mFrontendModel;
    private String mBackendModel;

    /**
     * 等待播放的语句，每次播放结束后，播放下一句
     */
    private LinkedBlockingQueue<SpeakWord> hadGetWord = new LinkedBlockingQueue<>();
    /**
     * Holds one sentence at a time. It is cleared when playback starts and set again by the
     * play-complete event (2107), onError, stopAll, or a start that the player refuses.
     */
    private AtomicBoolean isCanAdd = new AtomicBoolean(true);//上一句播放结束或出错后才能播放下一句
    /**
     * Runs until release() calls its close(). Without that, the thread keeps polling once per
     * second.
     */
    private CheckWaitBuffer checkWaitBuffer;

    InitYZSTTS_Local(Context context) {
        super(context);
        checkWaitBuffer = new CheckWaitBuffer();
        new Thread(checkWaitBuffer).start();
    }

    private class CheckWaitBuffer implements Runnable {
        private volatile boolean isRun = true;

        public void close() {
            isRun = false;
        }

        @Override
        public void run() {
            while (isRun) {
                // peek rather than poll keeps the head queued while the player is busy. It is
                // removed only after a final start result, which keeps the order.
                SpeakWord waitBufferWord = hadGetWord.peek();
                if (waitBufferWord == null)
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                else {
                    // isBufferPre is true, so a busy player returns -3 instead of queueing the
                    // same sentence a second time.
                    int ret = speakWithBuffer(waitBufferWord, true);
                    // Both 0 and -1 remove the head. Only 0, a started sentence, is also
                    // registered through putIn2WaitSpeak. A sentence that failed to start is
                    // dropped.
                    if (ret != -3) {//不等于等待播放
                        if (ret == 0) //没有出错
                            putIn2WaitSpeak(waitBufferWord);
                        hadGetWord.poll();//弹出
                    } else try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    void stopAll() {
        // Emptying the queue before stop leaves the buffer thread nothing to start afterwards.
        // isCanAdd is reset here directly, so this path does not rely on any event after stop.
        hadGetWord.clear();//先把需要保存的 东西清空然后在stop //移除所有需要播放的，播放的应该不用管
        mTTSPlayer.stop();
        isCanAdd.set(true);
    }


    @Override
    protected void initTTs() {
        //移动开发者平台使用的APPKEY和APPSECRET
        mTTSPlayer = new SpeechSynthesizer(context, "YOUR_APP_KEY"
                , "YOUR_APP_SECRET");

        mTTSPlayer.setOption(2020, 1);
        // 设置前端模型
        mTTSPlayer.setOption(2030, mFrontendModel);
        // 设置后端模型（离线）
        mTTSPlayer.setOption(2031, mBackendModel);

        // 设置事件监听器
        mTTSPlayer.setTTSListener(new SpeechSynthesizerListener() {

            @Override
            public void onEvent(int event) {
                switch (event) {
                    case 2101: // 初始化成功回调
                        ELog.i("speak_Child", "初始化成功回调");
                        break;
                    case 2102: // 合成开始回调
                        ELog.i("speak_Child", "开始合成回调");
                        break;
                    case 2103: // 合成结束回调
                        ELog.i("speak_Child", "合成结束回调");
                        break;
                    case 2104: // 开始缓存回调
                        ELog.i("speak_Child", "开始缓存回调");
                        break;
                    case 2105: // 缓存完毕回调
                        ELog.i("speak_Child", "缓存完毕回调");
                        break;
                    case 2106: // 开始播放回调
                        ELog.i("speak_Child", "开始播放回调");
                        break;
                    case 2107: // 完成播放回调
                        // The completion event carries no text, so the finished sentence is taken
                        // from the inherited getLastWord.
                        String word = getLastWord();
                        if (word != null) {
                            pollOutSpeakFinish(word);
                            if (word.endsWith("今天是你的生日")) {
                                Intent intent = new Intent(NeedDoSomeThingWithSpeakEndReceiver.class.getCanonicalName());
                                context.sendBroadcast(intent);
                            }
                        }
                        isCanAdd.set(true);
                        ELog.i("speak_Child", "播放完成回调  " + word + ",needSpeakWords:" + needSpeakWords.size());
                        break;
                    case 2108: // 暂停播放回调
                        ELog.i("speak_Child", "暂停回调");
                        break;
                    case 2109: // 恢复播放回调
                        ELog.i("speak_Child", "恢复回调");
                        break;
                    case 2111: // 停止回调
                        ELog.i("speak_Child", "停止回调");
                        break;
                    case 2112: // 释放资源回调
                        ELog.i("speak_Child", "释放资源回调");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(int error, String info) {
                // 播放过程中出错回调
                isCanAdd.set(true);
                // On an error the flag is released first, so the buffer thread can move on even
                // when no last word is known.
                String word = getLastWord();
                if (word != null) pollOutSpeakFinish(word);
            }
        });

        mTTSPlayer.init("");
    }

    @Override
    protected void initDirectory() {
        String sourceDirPath = Environment.getExternalStorageDirectory().toString()
                + File.separator + "unisound" + File.separator + "tts";
        makeDir(sourceDirPath);
        // The folder under external storage is created before these paths are built. initTTs hands
        // the paths to the player as its front-end and back-end models.
        mFrontendModel = sourceDirPath + File.separator + "frontend_model";
        mBackendModel = sourceDirPath + File.separator + "backend_female";
    }


    @Override
    protected Map<String, String> getSourceInfo() {
        Map<String, String> sourcesInfos = new HashMap<>();
        // Tells the inherited resource handling which source name belongs at which model path.
        sourcesInfos.put("OfflineTTSModels/frontend_model", mFrontendModel);
        sourcesInfos.put("OfflineTTSModels/backend_female", mBackendModel);
        return sourcesInfos;
    }

    @Override
    protected boolean isNeedCoverSource() {
        // Always true, so this engine reports its resources as needing to be covered on every
        // call.
        return true;
    }

    @Override
    protected boolean speak_Child(SpeakWord speakWord) {
        // While sentences are already queued, a new one goes behind them to keep the order. The
        // method returns false even though the sentence will play later, and an empty sentence is
        // dropped.
        int size = hadGetWord.size();
        if (size != 0) {// 已有等待播放的语句时，加入队列以保持顺序
            if (!TextUtils.isEmpty(speakWord.getWords())) hadGetWord.add(speakWord);
            return false;
        } else return speakWithBuffer(speakWord, false) == 0 ? true : false;
    }

    //0--开始播放，-1--播放失败，-2--加入等待队列，-3--需继续等待
    private int speakWithBuffer(SpeakWord speakWord, boolean isBufferPre) {
        // The flag is cleared before playText, so another start attempt finds the player busy
        // until an event, an error or a failed start sets it again.
        if (isCanAdd.get()) {
            isCanAdd.set(false);
            int speed = (int) mTTSPlayer.getOption(2001);
            setVoiceSpeed(speakWord.getVoiceSpeed());
            int ret = mTTSPlayer.playText(speakWord.getWords());
            if (ret == 0)
                return 0;
            isCanAdd.set(true);
            return -1;
        } else if (!isBufferPre && !TextUtils.isEmpty(speakWord.getWords())) {
            hadGetWord.add(speakWord);
            return -2;
        } else {
            return -3;
        }
    }

    @Override
    protected void setVoiceSpeed(int voiceSpeed) {
        ELog.i("setVoiceSpeed", "speed  yzs=" + voiceSpeed);
        if (mTTSPlayer != null) {
            if (voiceSpeed > SPEAK_SPEED_MAX) voiceSpeed = SPEAK_SPEED_MAX;
            else if (voiceSpeed < SPEAK_SPEED_MIN) voiceSpeed = SPEAK_SPEED_MIN;
            //最小速度时改为最小值加一
            if (voiceSpeed == SPEAK_SPEED_MIN) voiceSpeed++;
            mTTSPlayer.setOption(2001, voiceSpeed);
        }
    }

    @Override
    int getHadWaitWords() {
        // Counts only the sentences waiting in hadGetWord, not one that is currently playing.
        return hadGetWord.size();
    }

    @Override
    public void release() {
        if (mTTSPlayer != null)
            mTTSPlayer.release(2401, null);
        checkWaitBuffer.close();
    }

    @Override
    public int getDefaultVoiceSpeed() {
        // The default is 50, which setVoiceSpeed applies as 51.
        return SPEAK_SPEED_MIN;
    }

    @Override
    int getVoiceSpeedStep() {
        // Speeds move ten units per step within the 50..100 range.
        return 10;
    }
}
