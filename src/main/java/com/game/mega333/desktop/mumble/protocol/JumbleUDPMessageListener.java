/*
 * Callback contract for incoming UDP traffic: ping payloads arrive as raw bytes, and voice
 * payloads arrive together with their message type.
 */
package com.game.mega333.desktop.mumble.protocol;

import com.game.mega333.desktop.mumble.net.JumbleUDPMessageType;

public interface JumbleUDPMessageListener {

    public void messageUDPPing(byte[] data);

    public void messageVoiceData(byte data[], JumbleUDPMessageType messageType);

    /**
     * No-op implementation, so a subclass can override only the callbacks it needs.
     */
    public static class Stub implements JumbleUDPMessageListener {

        @Override
        public void messageUDPPing(byte[] data) {
        }

        @Override
        public void messageVoiceData(byte[] data, JumbleUDPMessageType messageType) {
        }

    }
}
