// Stand-in for the Baidu TTS SDK error type (com.baidu.tts.client.SpeechError).
// service/InitBaiDuTTS only takes it as a callback parameter; AuthInfo.getTtsError() also returns it.
package com.baidu.tts.client;

public class SpeechError {
    private final int code;
    private final String description;

    public SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getDetailMessage() {
        return "(" + code + ")" + description;
    }
}
