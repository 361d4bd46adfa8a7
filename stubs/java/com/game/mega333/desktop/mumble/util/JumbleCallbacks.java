// Stand-in for the voice client library that MumbleVoice was written against (not served by any registry).
package com.game.mega333.desktop.mumble.util;

import com.game.mega333.desktop.mumble.model.User;

/**
 * Hands events on to the observers registered with it; MumbleVoice registers none.
 */
public class JumbleCallbacks {
    public void onConnected() {
    }

    public void onUserTalkStateUpdated(User user) {
    }
}
