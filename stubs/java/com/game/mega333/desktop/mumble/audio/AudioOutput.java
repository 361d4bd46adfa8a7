// Stand-in for the voice client library that MumbleVoice was written against (not served by any registry).
// Its speaker is a device stand-in: there is no speaker here, so the decoded PCM is dropped.
package com.game.mega333.desktop.mumble.audio;

import com.game.mega333.desktop.mumble.model.TalkState;
import com.game.mega333.desktop.mumble.model.User;
import com.game.mega333.desktop.mumble.net.JumbleUDPMessageType;
import com.game.mega333.desktop.mumble.net.PacketDataStream;

import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusException;

import java.util.HashMap;
import java.util.Map;

/**
 * Decodes the voice that the server relays, one decoder a talker, and keeps each talker's talk
 * state: TALKING on a frame, PASSIVE on the frame flagged as the last of a transmission.
 */
public class AudioOutput {
    public static final int SAMPLE_RATE = 48000;
    public static final int OPUS_TERMINATOR = 0x2000;
    private static final int MAX_FRAME_SAMPLES = SAMPLE_RATE * 120 / 1000;

    public interface AudioOutputListener {
        void onUserTalkStateUpdated(User user);

        User getUser(int session);
    }

    private final AudioOutputListener listener;
    private final Map<Integer, OpusDecoder> decoders = new HashMap<>();

    public AudioOutput(AudioOutputListener listener) {
        this.listener = listener;
    }

    public synchronized void queueVoiceData(byte[] data, JumbleUDPMessageType type) throws OpusException {
        if (type != JumbleUDPMessageType.UDPVoiceOpus) {
            return;
        }
        PacketDataStream stream = new PacketDataStream(data, data.length);
        stream.next();
        int session = (int) stream.readLong();
        stream.readLong();
        int header = (int) stream.readLong();
        byte[] opus = stream.dataBlock(header & ~OPUS_TERMINATOR);
        if (opus.length > 0) {
            OpusDecoder decoder = decoders.get(session);
            if (decoder == null) {
                decoder = new OpusDecoder(SAMPLE_RATE, 1);
                decoders.put(session, decoder);
            }
            short[] pcm = new short[MAX_FRAME_SAMPLES];
            decoder.decode(opus, 0, opus.length, pcm, 0, MAX_FRAME_SAMPLES, false);
        }
        User user = listener.getUser(session);
        TalkState state = (header & OPUS_TERMINATOR) != 0 ? TalkState.PASSIVE : TalkState.TALKING;
        if (user != null && user.getTalkState() != state) {
            user.setTalkState(state);
            listener.onUserTalkStateUpdated(user);
        }
    }
}
