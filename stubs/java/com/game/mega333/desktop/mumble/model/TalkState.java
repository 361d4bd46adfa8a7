// Stand-in for the voice client library that MumbleVoice was written against (not served by any registry).
package com.game.mega333.desktop.mumble.model;

public enum TalkState {
    PASSIVE,
    TALKING
}
