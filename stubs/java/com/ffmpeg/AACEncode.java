// Stand-in for the vendor native AAC encoder com.ffmpeg.AACEncode (JNI, no registry serves it), as
// service/RecorderVoiceN441_PackageMp4 calls it. It does not compress: Initialize answers a non-zero
// handle (0 for a non-positive rate or frame size), and EncodeOneFrame writes one frame made of a 7-byte
// ADTS-style header (sync word, AAC LC, the output rate's frequency index, mono, frame length) followed by
// the given 16-bit PCM samples as little-endian bytes, cut to fit the output array, and answers its
// length (-1 for an unknown handle). Destory forgets the handle.
package com.ffmpeg;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class AACEncode {
    private static final int HEADER_SIZE = 7;
    private static final int MAX_FRAME_LENGTH = 0x1FFF;
    private static final int[] FREQUENCIES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050,
            16000, 12000, 11025, 8000, 7350};

    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, Integer> frequencyIndexByHandle = new ConcurrentHashMap<>();

    public static long Initialize(int inSampleRate, int frameSamples, boolean flag, int outSampleRate, int bitRate) {
        if (inSampleRate <= 0 || frameSamples <= 0) {
            return 0;
        }
        long handle = nextHandle.getAndIncrement();
        frequencyIndexByHandle.put(handle, frequencyIndex(outSampleRate));
        return handle;
    }

    public static int EncodeOneFrame(long handle, short[] pcm, int offset, int samples, byte[] out) {
        Integer frequencyIndex = frequencyIndexByHandle.get(handle);
        if (frequencyIndex == null || out.length < HEADER_SIZE) {
            return -1;
        }
        int count = Math.max(0, Math.min(samples, pcm.length - offset));
        count = Math.min(count, (Math.min(out.length, MAX_FRAME_LENGTH) - HEADER_SIZE) / 2);
        int frameLength = HEADER_SIZE + count * 2;

        out[0] = (byte) 0xFF;
        out[1] = (byte) 0xF1;                                  // MPEG-4, no CRC
        out[2] = (byte) ((1 << 6) | (frequencyIndex << 2));    // AAC LC, frequency index, channels high bit 0
        out[3] = (byte) ((1 << 6) | (frameLength >> 11));      // mono, frame length bits 12..11
        out[4] = (byte) (frameLength >> 3);
        out[5] = (byte) (((frameLength & 0x07) << 5) | 0x1F); // buffer fullness 0x7FF
        out[6] = (byte) 0xFC;

        int pos = HEADER_SIZE;
        for (int i = 0; i < count; i++) {
            short s = pcm[offset + i];
            out[pos++] = (byte) s;
            out[pos++] = (byte) (s >> 8);
        }
        return frameLength;
    }

    public static void Destory(long handle) {
        frequencyIndexByHandle.remove(handle);
    }

    private static int frequencyIndex(int sampleRate) {
        for (int i = 0; i < FREQUENCIES.length; i++) {
            if (FREQUENCIES[i] == sampleRate) {
                return i;
            }
        }
        return 4;
    }
}
