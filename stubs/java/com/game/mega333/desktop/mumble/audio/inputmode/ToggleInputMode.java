// Stand-in for the voice client library that MumbleVoice was written against (not served by any registry).
package com.game.mega333.desktop.mumble.audio.inputmode;

/**
 * Push-to-talk as a switch: audio is sent while it is on.
 */
public class ToggleInputMode {
    private volatile boolean talking = false;

    public void setTalkingOn(boolean talking) {
        this.talking = talking;
    }

    public boolean isTalking() {
        return talking;
    }
}
