package com.game.mega333;

/**
 * Where the plug-in finds the voice chat; set by the platform's launcher.
 */
public class MumbleInfo
{
    /**
     * Null until a launcher assigns it; readers must check for null.
     */
    public static iMumbleVoice mumbleVoice;
}
