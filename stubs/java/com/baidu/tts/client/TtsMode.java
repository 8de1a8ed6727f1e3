// Stand-in for the Baidu TTS SDK engine mode (com.baidu.tts.client.TtsMode).
// service/InitBaiDuTTS uses only MIX.
package com.baidu.tts.client;

public enum TtsMode {
    MIX
}
