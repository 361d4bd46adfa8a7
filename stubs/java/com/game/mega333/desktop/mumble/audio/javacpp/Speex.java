// Stand-in for the voice client library that MumbleVoice was written against (not served by any registry).
package com.game.mega333.desktop.mumble.audio.javacpp;

/**
 * The codec is pure Java (the Concentus package), so there is no native library to load.
 */
public class Speex {
    public static void load() {
    }
}
