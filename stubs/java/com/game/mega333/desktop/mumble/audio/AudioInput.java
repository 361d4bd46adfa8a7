// Stand-in for the voice client library that MumbleVoice was written against (not served by any registry).
// Device stand-in: there is no microphone here, so it yields a steady 440 Hz tone.
package com.game.mega333.desktop.mumble.audio;

public class AudioInput {
    private static final double TONE_HZ = 440;
    private final int sampleRate;
    private long position = 0;

    public AudioInput(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public short[] read(int samples, float amplitudeBoost) {
        short[] pcm = new short[samples];
        for (int i = 0; i < samples; i++, position++) {
            double value = Math.sin(2 * Math.PI * TONE_HZ * position / sampleRate) * 8000 * amplitudeBoost;
            pcm[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
        }
        return pcm;
    }
}
