// Stand-in for the voice client library that MumbleVoice was written against (not served by any registry).
package com.game.mega333.desktop.mumble.net;

/**
 * Voice packet types; the ordinal is the type in the top three bits of a packet's first byte.
 */
public enum JumbleUDPMessageType {
    UDPVoiceCELTAlpha, UDPPing, UDPVoiceSpeex, UDPVoiceCELTBeta, UDPVoiceOpus
}
