// Stand-in for the voice client library that MumbleVoice was written against (not served by any registry).
package com.game.mega333.desktop.mumble.protocol;

import com.game.mega333.desktop.mumble.net.JumbleTCPMessageType;

import java.io.IOException;

/**
 * Takes the TCP messages that the connection reads, as their type and protobuf payload.
 */
public interface JumbleTCPMessageListener {
    void messageReceived(JumbleTCPMessageType type, byte[] payload) throws IOException;
}
