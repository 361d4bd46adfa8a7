package com.game.mega333;

/**
 * What the voice chat tells the plug-in.
 */
public interface MumbleCallback
{
    void didReceivedConnectServer();

    /**
     * The name keeps its spelling; an override under any other name is never called.
     */
    void didReceivedDisconectServer();

    /**
     * state is 1 while name talks, 0 when name stopped.
     */
    void didReceivedVoicePacket(String name, int state);
}
