// Stand-in for the voice client library that MumbleVoice was written against (not served by any registry).
package com.game.mega333.desktop.mumble.util;

public class JumbleException extends Exception {
    public JumbleException(String message) {
        super(message);
    }

    public JumbleException(Throwable cause) {
        super(cause);
    }
}
