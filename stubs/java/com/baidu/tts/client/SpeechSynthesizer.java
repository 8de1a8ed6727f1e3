// Stand-in for the Baidu TTS SDK engine (com.baidu.tts.client.SpeechSynthesizer, vendor jar + native
// libs, not served by any registry). Only the members service/InitBaiDuTTS calls.
// auth() is the SDK's licence check: this stand-in always refuses it (the keys are not valid), so the
// app never calls initTts(), and speak() before initTts() speaks nothing and returns an error code.
// "Speaking" writes "[TTS] " + text to standard output and appends the text as a line to the file named
// by system property tts.output.file (if set). Each accepted speak() is handled later on the engine's
// own thread, in call order, with the callbacks onSynthesizeStart, onSynthesizeDataArrived,
// onSynthesizeFinish, onSpeechStart, onSpeechProgressChanged, onSpeechFinish; never inside speak(),
// because the engine is set up from a constructor that has not finished yet. Playback lasts 200 ms +
// 50 ms per character before onSpeechFinish. An empty text (the keep-alive call) goes through the
// callbacks but prints nothing.
package com.baidu.tts.client;

import android.content.Context;

import com.baidu.tts.auth.AuthInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SpeechSynthesizer {
    public static final String PARAM_SPEED = "speed";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String PARAM_SPEAKER = "speaker";
    public static final String PARAM_AUDIO_ENCODE = "audio_encode";
    public static final String PARAM_AUDIO_RATE = "audio_rate";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "speech_model_file";
    public static final String MIX_MODE_HIGH_SPEED_NETWORK = "mix_high_speed_network";
    public static final String AUDIO_ENCODE_AMR = "amr";
    public static final String AUDIO_BITRATE_AMR_12K65 = "amr_12k65";
    public static final String LANGUAGE_ZH = "zh";

    private static final String OUTPUT_FILE_PROPERTY = "tts.output.file";
    private static final String PREFIX = "[TTS] ";
    private static final long PLAY_BASE_MS = 200;
    private static final long PLAY_PER_CHAR_MS = 50;

    private static SpeechSynthesizer instance;

    private final ExecutorService engine = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "baidu-tts-standin");
        t.setDaemon(true);
        return t;
    });
    private volatile SpeechSynthesizerListener listener;
    private volatile boolean initialised;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public int setContext(Context context) {
        return 0;
    }

    public int setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
        return 0;
    }

    /**
     * Accepted and ignored: the printed text does not depend on speed, voice or model files.
     */
    public int setParam(String key, String value) {
        return 0;
    }

    public int setAppId(String appId) {
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    public AuthInfo auth(TtsMode mode) {
        return new AuthInfo(new SpeechError(-1, "auth failed: the app id, api key or secret key is not valid"));
    }

    public int initTts(TtsMode mode) {
        initialised = true;
        return 0;
    }

    /**
     * Before initTts: speaks nothing and returns -1. After it: accepts the text (0) and speaks it later
     * on the engine thread.
     */
    public int speak(final String text, final String utteranceId) {
        if (!initialised) {
            return -1;
        }
        engine.execute(() -> {
            SpeechSynthesizerListener l = listener;
            String words = text == null ? "" : text;
            if (l != null) {
                l.onSynthesizeStart(utteranceId);
                l.onSynthesizeDataArrived(utteranceId, words.getBytes(StandardCharsets.UTF_8), words.length());
                l.onSynthesizeFinish(utteranceId);
                l.onSpeechStart(utteranceId);
            }
            say(words);
            play(words);
            if (l != null) {
                l.onSpeechProgressChanged(utteranceId, words.length());
                l.onSpeechFinish(utteranceId);
            }
        });
        return 0;
    }

    /**
     * Cuts nothing short: texts already accepted still end with onSpeechFinish, which is what releases
     * them from the caller's wait queue.
     */
    public int stop() {
        return 0;
    }

    /**
     * Playback takes PLAY_BASE_MS plus PLAY_PER_CHAR_MS per character, so the finish comes well after
     * the caller has queued the sentence it just handed over (the caller queues it only after the call
     * returns).
     */
    private static void play(String words) {
        try {
            Thread.sleep(PLAY_BASE_MS + PLAY_PER_CHAR_MS * words.length());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void say(String words) {
        if (words.isEmpty()) {
            return;
        }
        System.out.println(PREFIX + words);
        String file = System.getProperty(OUTPUT_FILE_PROPERTY);
        if (file == null || file.isEmpty()) {
            return;
        }
        synchronized (SpeechSynthesizer.class) {
            try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
                w.write(words);
                w.write('\n');
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
