// Stand-in for the Unisound offline TTS SDK engine (com.unisound.client.SpeechSynthesizer, vendor jar +
// native libs, not served by any registry). Only the members service/InitYZSTTS_Local calls; option
// keys and event codes are the plain ints that class uses.
// "Speaking" writes "[TTS] " + text to standard output and appends the text as a line to the file named
// by system property tts.output.file (if set). Events reach the listener later on the engine's own
// thread, in call order, never inside the call (the engine is built from a constructor that has not
// finished yet): init -> 2101; playText -> 2102 (synthesis start), 2103 (synthesis end), 2106 (playback
// start), 2107 (playback complete, which lets the caller play its next sentence); stop -> 2111;
// release -> 2112. Playback lasts 200 ms + 50 ms per character before 2107. An empty text (the
// keep-alive call) goes through the events but prints nothing.
package com.unisound.client;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SpeechSynthesizer {
    /** Option key of the speaking speed; getOption answers an Integer for it. */
    private static final int OPTION_SPEED = 2001;
    private static final int DEFAULT_SPEED = 50;

    private static final int EVENT_INIT_DONE = 2101;
    private static final int EVENT_SYNTHESIZE_START = 2102;
    private static final int EVENT_SYNTHESIZE_END = 2103;
    private static final int EVENT_PLAY_START = 2106;
    private static final int EVENT_PLAY_END = 2107;
    private static final int EVENT_STOP = 2111;
    private static final int EVENT_RELEASE = 2112;

    private static final String OUTPUT_FILE_PROPERTY = "tts.output.file";
    private static final String PREFIX = "[TTS] ";
    private static final long PLAY_BASE_MS = 200;
    private static final long PLAY_PER_CHAR_MS = 50;

    private final Map<Integer, Object> options = new HashMap<>();
    private final ExecutorService engine = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "unisound-tts-standin");
        t.setDaemon(true);
        return t;
    });
    private volatile SpeechSynthesizerListener listener;

    public SpeechSynthesizer(Context context, String appKey, String appSecret) {
        options.put(OPTION_SPEED, DEFAULT_SPEED);
    }

    public void setOption(int key, Object value) {
        synchronized (options) {
            options.put(key, value);
        }
    }

    public Object getOption(int key) {
        synchronized (options) {
            return options.get(key);
        }
    }

    public void setTTSListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int init(String config) {
        post(EVENT_INIT_DONE);
        return 0;
    }

    /**
     * Accepts the text (0) and speaks it later on the engine thread.
     */
    public int playText(final String text) {
        engine.execute(() -> {
            String words = text == null ? "" : text;
            event(EVENT_SYNTHESIZE_START);
            event(EVENT_SYNTHESIZE_END);
            event(EVENT_PLAY_START);
            say(words);
            play(words);
            event(EVENT_PLAY_END);
        });
        return 0;
    }

    /**
     * Cuts nothing short: texts already accepted still end with 2107, then 2111 follows.
     */
    public void stop() {
        post(EVENT_STOP);
    }

    public void release(int type, String info) {
        post(EVENT_RELEASE);
    }

    private void post(final int event) {
        engine.execute(() -> event(event));
    }

    private void event(int event) {
        SpeechSynthesizerListener l = listener;
        if (l != null) {
            l.onEvent(event);
        }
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
