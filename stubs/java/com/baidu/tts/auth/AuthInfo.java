// Stand-in for the Baidu TTS SDK authorization result (com.baidu.tts.auth.AuthInfo).
// SpeechSynthesizer.auth, the SDK's licence check, always answers a refusal with this stand-in.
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
