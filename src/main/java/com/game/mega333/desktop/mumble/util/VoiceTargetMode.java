package com.game.mega333.desktop.mumble.util;

/**
 * Voice target mode, representing the intended audience of an outgoing voice packet.
 */
public enum VoiceTargetMode {
    /** Regular voice output, intended for all players in current channel. */
    NORMAL,

    /** Whisper voice target modes range between 1 <= $whisperTarget < 31 depending on the whisper configuration. */
    WHISPER,

    /** Loopback to user's voice. */
    SERVER_LOOPBACK;

    /**
     * Builds a voice mode by translating a byte id.
     *
     * @param targetId Raw target ID.
     * @return VoiceTargetMode The translated target mode.
     */
    public static VoiceTargetMode fromId(byte targetId) {
        if (targetId == 0) {
            return NORMAL;
        } else if (targetId > 0 && targetId < 31) {
            return WHISPER;
        } else if (targetId == 31) {
            return SERVER_LOOPBACK;
        } else {
            // Negative ids and ids above 31 are rejected; a byte can hold up to 127, so callers
            // must catch this for unexpected values.
            throw new IllegalArgumentException();
        }
    }
}
