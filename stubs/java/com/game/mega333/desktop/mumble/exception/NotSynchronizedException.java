// Stand-in for the voice client library that MumbleVoice was written against (not served by any registry).
package com.game.mega333.desktop.mumble.exception;

/**
 * Thrown when a value that the server gives at synchronization is asked for before it.
 */
public class NotSynchronizedException extends Exception {
}
