/*
 * Speaks attendance sentences through the SDK's SpeechSynthesizer in mixed online/offline mode.
 * initDirectory fixes the model folder baiduTTS on external storage. initTTs reads model paths
 * from that folder, so it must run afterwards, or the paths start with "null". getSourceInfo maps
 * each model file name to its path in that folder. isNeedCoverSource records in shared
 * preferences, per SDK version string, whether the resources were handled. The sentence text
 * doubles as the utterance id, so the finish and error callbacks can remove the sentence from the
 * inherited pending list through pollOutSpeakFinish.
 */
package cn.com.zalrifen.qushangxue.attendance.service;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import cn.com.zalrifen.qushangxue.attendance.MainActivity;
import cn.com.zalrifen.qushangxue.attendance.domain.SpeakWord;
import cn.com.zalrifen.qushangxue.attendance.interfaces.Const;
import cn.com.zalrifen.qushangxue.attendance.receiver.NeedDoSomeThingWithSpeakEndReceiver;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.UtilsSPWriteRead;

import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 安卓百度tts，配置
 */
public class InitBaiDuTTS extends AttendanceTTS {
    //网络资源文件本地化地址
    private static final String SAMPLE_DIR_NAME = "baiduTTS";
    private static final String SPEECH_FEMALE_MODEL_NAME = "bd_etts_speech_female.dat";
    private static final String SPEECH_MALE_MODEL_NAME = "bd_etts_speech_male.dat";
    private static final String TEXT_MODEL_NAME = "bd_etts_text.dat";
    private static final int SPEAK_SPEED_MIN = 5;
    private static final int SPEAK_SPEED_MAX = 9;
    /**
     * Used as the shared-preferences key and name in isNeedCoverSource, so a new value makes the
     * resource check report false once again.
     */
    private String BAIDUSDKV = "2.2.6";//百度sdk 的版本号,如果更改百度sdk 则做相应的更改

    private SpeechSynthesizer mSpeechSynthesizer;
    private String mSampleDirPath;

    public InitBaiDuTTS(Context context) {
        super(context);
    }

    public void stopAll() {
        //先把需要保存的 东西清空然后在stop
        needSpeakWords.clear();
        // mSpeechSynthesizer is assigned only in initTTs, so this needs initTTs to have run first.
        mSpeechSynthesizer.stop();
    }

    @Override
    protected void initTTs() {
        // 获取语音合成对象实例
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        // 设置context
        mSpeechSynthesizer.setContext(context);
        // 设置语音合成状态监听器
        mSpeechSynthesizer.setSpeechSynthesizerListener(new SpeechSynthesizerListener() {
            /**
             * 合成或者播放过程中出错
             *
             * @param speakWords 合成语句的标识ID
             * @param sError     错误信息
             */
            @Override
            public void onError(String speakWords, SpeechError sError) {
                // An error is handled like a finish, so a failed sentence does not stay pending.
                pollOutSpeakFinish(speakWords);
            }

            @Override
            public void onSpeechStart(String utteranceId) {
            }

            /**
             * 播放进度回调
             *
             * @param utteranceId 合成语句的标识ID
             * @param progress    播放进度
             */
            @Override
            public void onSpeechProgressChanged(String utteranceId, int progress) {
            }

            /**
             * 播放结束时会被调用
             *
             * @param speakWords 合成语句的标识ID
             */
            @Override
            public void onSpeechFinish(String speakWords) {
                pollOutSpeakFinish(speakWords);
                // Only a sentence ending with this birthday phrase sends a broadcast. Its action
                // is the canonical name of NeedDoSomeThingWithSpeakEndReceiver, so the receiver
                // must be registered under that action string.
                if (speakWords.endsWith("今天是你的生日")) {
                    Intent intent = new Intent(NeedDoSomeThingWithSpeakEndReceiver.class.getCanonicalName());
                    context.sendBroadcast(intent);
                }
            }

            /**
             * 合成数据回调
             *
             * @param utteranceId 合成语句的标识ID
             * @param bytes       合成的语音数据
             * @param progress    合成进度
             */
            @Override
            public void onSynthesizeDataArrived(String utteranceId, byte[] bytes, int progress) {
            }

            /**
             * 合成开始时会被调用
             *
             * @param speakWords 合成语句的标识ID
             */
            @Override
            public void onSynthesizeStart(String speakWords) {
            }

            /**
             * 合成结束调用
             *
             * @param speakWords 合成语句的标识ID
             */
            @Override
            public void onSynthesizeFinish(String speakWords) {
            }
        });

        //混合模式
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE,
                SpeechSynthesizer.MIX_MODE_HIGH_SPEED_NETWORK);

        // 文本模型文件路径 (离线引擎使用)
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE,
                mSampleDirPath + "/" + TEXT_MODEL_NAME);

        // 声学模型文件路径 (离线引擎使用)
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE,
                mSampleDirPath + "/" + SPEECH_FEMALE_MODEL_NAME);

        // 音频格式
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_AUDIO_ENCODE,
                SpeechSynthesizer.AUDIO_ENCODE_AMR);
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_AUDIO_RATE,
                SpeechSynthesizer.AUDIO_BITRATE_AMR_12K65);

        // 语音开发者平台上注册应用得到的App ID (离线授权)
        mSpeechSynthesizer.setAppId("YOUR_APP_ID");
        // 语音开发者平台注册应用得到的apikey和secretkey (在线授权)
        mSpeechSynthesizer.setApiKey("YOUR_API_KEY",
                "YOUR_SECRET_KEY");
        //授权检测接口, authInfo可以用来验证授权结果
        AuthInfo authInfo = mSpeechSynthesizer.auth(TtsMode.MIX);

        // initTts runs only after successful authorisation. On failure the error is only logged
        // and the engine is left uninitialised.
        if (authInfo.isSuccess()) {
            Log.i("baiduTTs", "auth success");
            // 设置在线和混合合成的说话人
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER,
                    SpeechSynthesizer.LANGUAGE_ZH);
            mSpeechSynthesizer.initTts(TtsMode.MIX);
        } else {
            String errorMsg = authInfo.getTtsError().getDetailMessage();
            Log.i(MainActivity.class.getSimpleName(), "auth failed errorMsg=" + errorMsg);
        }
    }

    @Override
    protected Map<String, String> getSourceInfo() {
        Map<String, String> sourcesInfos = new HashMap<>();
        sourcesInfos.put(SPEECH_FEMALE_MODEL_NAME, mSampleDirPath + File.separator + SPEECH_FEMALE_MODEL_NAME);
        sourcesInfos.put(SPEECH_MALE_MODEL_NAME, mSampleDirPath + File.separator + SPEECH_MALE_MODEL_NAME);
        sourcesInfos.put(TEXT_MODEL_NAME, mSampleDirPath + File.separator + TEXT_MODEL_NAME);

        return sourcesInfos;
    }

    @Override
    protected void initDirectory() {
        // The path is computed once and reused by later calls. makeDir runs on every call.
        if (mSampleDirPath == null)
            mSampleDirPath = Environment.getExternalStorageDirectory().toString() + File.separator + SAMPLE_DIR_NAME;
        makeDir(mSampleDirPath);
    }

    @Override
    protected boolean isNeedCoverSource() {
        // Reads a Boolean stored under the SDK version, defaulting to false, and writes true when
        // the value is false. Example: the first run with "2.2.6" returns false, and every later
        // run returns true until BAIDUSDKV changes.
        boolean sourceIsCover = (boolean) UtilsSPWriteRead.readInfoFromSpWithPath(context, Const.FILE_NAME_MY_SP, BAIDUSDKV, BAIDUSDKV, Boolean.valueOf(false) );
        if (!sourceIsCover) {
            //记录当前百度版本的资源已处理
            UtilsSPWriteRead.writeInfoToSpWithPath(context, Const.FILE_NAME_MY_SP, BAIDUSDKV, BAIDUSDKV, true);
        }
        return sourceIsCover;
    }



    @Override
    protected void setVoiceSpeed(int voiceSpeed) {
        ELog.i("setVoiceSpeed", "speed=" + voiceSpeed);
        // Clamps the speed to 5..9 before it is sent as a string. Example: 12 becomes 9 and 3
        // becomes 5.
        if (voiceSpeed > SPEAK_SPEED_MAX) voiceSpeed = SPEAK_SPEED_MAX;
        else if (voiceSpeed < SPEAK_SPEED_MIN) voiceSpeed = SPEAK_SPEED_MIN;
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "" + voiceSpeed);
    }

    @Override
    public boolean speak_Child(SpeakWord speakWord) {
        if (mSpeechSynthesizer != null) {
            setVoiceSpeed(speakWord.getVoiceSpeed());
            // The words are passed as both text and utterance id, so the callbacks receive the
            // text back. Two identical sentences share one id. Only a return code of 0 counts as
            // success.
            int ret = mSpeechSynthesizer.speak(speakWord.getWords(), speakWord.getWords());
            if (ret == 0) return true;
        }
        return false;
    }

    @Override
    public int getDefaultVoiceSpeed() {
        // The default is the slowest allowed speed, 5.
        return SPEAK_SPEED_MIN;
    }

    @Override
    int getVoiceSpeedStep() {
        // Speeds move one unit per step within the 5..9 range.
        return 1;
    }

    @Override
    protected void release() {
    }


}
