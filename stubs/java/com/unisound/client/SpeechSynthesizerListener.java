// Stand-in for the Unisound offline TTS SDK listener (com.unisound.client.SpeechSynthesizerListener).
// Only the two callbacks that service/InitYZSTTS_Local overrides.
package com.unisound.client;

public interface SpeechSynthesizerListener {
    void onEvent(int event);

    void onError(int error, String info);
}
