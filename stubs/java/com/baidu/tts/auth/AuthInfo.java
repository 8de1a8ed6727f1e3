// Stand-in for the Baidu TTS SDK authorization result (com.baidu.tts.auth.AuthInfo).
// The stand-in engine needs no keys, so SpeechSynthesizer.auth always answers a success.
package com.baidu.tts.auth;

import com.baidu.tts.client.SpeechError;

public class AuthInfo {
    private final SpeechError ttsError;

    public AuthInfo(SpeechError ttsError) {
        this.ttsError = ttsError;
    }

    public boolean isSuccess() {
        return ttsError == null;
    }

    public SpeechError getTtsError() {
        return ttsError;
    }
}
