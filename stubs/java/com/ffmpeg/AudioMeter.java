// Stand-in for the vendor native audio helper com.ffmpeg.AudioMeter (JNI, no registry serves it).
// service/RecorderVoiceN441_PackageMp4 only asks it once for the recording sample rate (when none is
// stored yet); nothing else of it is called. The stand-in answers 44100 Hz.
package com.ffmpeg;

public class AudioMeter {
    private static final int SAMPLE_RATE = 44100;
    private static AudioMeter instance;

    private AudioMeter() {
    }

    public static synchronized AudioMeter getInstance() {
        if (instance == null) {
            instance = new AudioMeter();
        }
        return instance;
    }

    public int getSampleRate() {
        return SAMPLE_RATE;
    }
}
