// Stand-in for the voice client library that MumbleVoice was written against (not served by any registry).
package com.game.mega333.desktop.mumble.protocol;

import com.game.mega333.desktop.mumble.audio.AudioInput;
import com.game.mega333.desktop.mumble.audio.AudioOutput;
import com.game.mega333.desktop.mumble.audio.inputmode.ToggleInputMode;
import com.game.mega333.desktop.mumble.exception.AudioException;
import com.game.mega333.desktop.mumble.model.User;
import com.game.mega333.desktop.mumble.net.JumbleTCPMessageType;
import com.game.mega333.desktop.mumble.net.JumbleUDPMessageType;
import com.game.mega333.desktop.mumble.net.PacketDataStream;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * While the input mode is talking, encodes the microphone into Opus voice packets, one packet a
 * tick of framesPerPacket 10 ms frames, the first packet after talking stops flagged as the end;
 * hands incoming voice to the AudioOutput.
 */
public class AudioHandler extends JumbleUDPMessageListener.Stub implements JumbleTCPMessageListener {
    private static final int OPUS_BITRATE = 40000;
    private static final int MAX_OPUS_BYTES = 1024;
    private static final int HEADER_ROOM = 16;

    public interface AudioEncodeListener {
        void onAudioEncoded(byte[] data, int length);

        void onTalkingStateChanged(boolean talking);
    }

    public static class Builder {
        private AudioEncodeListener encodeListener;
        private int inputSampleRate = AudioOutput.SAMPLE_RATE;
        private float amplitudeBoost = 1.0f;
        private AudioOutput.AudioOutputListener talkingListener;
        private int framesPerPacket = 2;
        private ToggleInputMode inputMode;

        public Builder setEncodeListener(AudioEncodeListener encodeListener) {
            this.encodeListener = encodeListener;
            return this;
        }

        public Builder setInputSampleRate(int inputSampleRate) {
            this.inputSampleRate = inputSampleRate;
            return this;
        }

        public Builder setAmplitudeBoost(float amplitudeBoost) {
            this.amplitudeBoost = amplitudeBoost;
            return this;
        }

        public Builder setTalkingListener(AudioOutput.AudioOutputListener talkingListener) {
            this.talkingListener = talkingListener;
            return this;
        }

        public Builder setTargetFramesPerPacket(int framesPerPacket) {
            this.framesPerPacket = framesPerPacket;
            return this;
        }

        public Builder setInputMode(ToggleInputMode inputMode) {
            this.inputMode = inputMode;
            return this;
        }

        public AudioHandler initialize(User self, int maxBandwidth, JumbleUDPMessageType codec, byte target) throws AudioException {
            // In this stub, any codec other than Opus fails here with an AudioException. The
            // library's audio handler can also encode with CELT and Speex.
            if (codec != JumbleUDPMessageType.UDPVoiceOpus) {
                throw new AudioException("Only Opus is supported; the server asks for " + codec);
            }
            return new AudioHandler(this, maxBandwidth, target);
        }
    }

    private final Builder settings;
    private final byte target;
    private final int frameSamples;
    private final OpusEncoder encoder;
    private final AudioInput input;
    private final AudioOutput output;
    private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "AudioHandler");
        thread.setDaemon(true);
        return thread;
    });
    private boolean wasTalking = false;
    private long sequence = 0;

    private AudioHandler(Builder settings, int maxBandwidth, byte target) throws AudioException {
        this.settings = settings;
        this.target = target;
        this.frameSamples = settings.inputSampleRate / 100 * settings.framesPerPacket;
        try {
            encoder = new OpusEncoder(settings.inputSampleRate, 1, OpusApplication.OPUS_APPLICATION_VOIP);
        } catch (OpusException e) {
            throw new AudioException(e.getMessage());
        }
        encoder.setBitrate(Math.min(OPUS_BITRATE, maxBandwidth));
        input = new AudioInput(settings.inputSampleRate);
        output = new AudioOutput(settings.talkingListener);
        ticker.scheduleAtFixedRate(this::tick, 0, 10L * settings.framesPerPacket, TimeUnit.MILLISECONDS);
    }

    private void tick() {
        boolean talking = settings.inputMode.isTalking();
        if (!talking && !wasTalking) {
            return;
        }
        try {
            byte[] opus = new byte[MAX_OPUS_BYTES];
            int size = encoder.encode(input.read(frameSamples, settings.amplitudeBoost), 0, frameSamples, opus, 0, MAX_OPUS_BYTES);
            byte[] packet = new byte[size + HEADER_ROOM];
            PacketDataStream stream = new PacketDataStream(packet, packet.length);
            stream.append((JumbleUDPMessageType.UDPVoiceOpus.ordinal() << 5) | target);
            stream.writeLong(sequence);
            stream.writeLong(talking ? size : size | AudioOutput.OPUS_TERMINATOR);
            stream.append(opus, size);
            sequence += settings.framesPerPacket;
            settings.encodeListener.onAudioEncoded(packet, stream.size());
        } catch (OpusException e) {
            e.printStackTrace();
        }
        if (talking != wasTalking) {
            wasTalking = talking;
            settings.encodeListener.onTalkingStateChanged(talking);
        }
    }

    @Override
    public void messageVoiceData(byte[] data, JumbleUDPMessageType messageType) {
        try {
            output.queueVoiceData(data, messageType);
        } catch (OpusException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * The codec stays the one the handler was started with.
     */
    @Override
    public void messageReceived(JumbleTCPMessageType type, byte[] payload) {
    }

    public void shutdown() {
        ticker.shutdownNow();
    }
}
