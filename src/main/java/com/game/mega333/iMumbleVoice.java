package com.game.mega333;

/**
 * Voice chat as the shell offers it to the plug-in.
 */
public interface iMumbleVoice
{
    void ConnectMumble(String server, int port, String acesstoken, int chanelid, String Username);

    void JoinChannel(int channelId, String accesstoken);

    boolean isConnected();

    void setTalking(boolean talking);

    void setMute(boolean mute);

    void disconnect();

    /**
     * The callback gets connect, disconnect and talking events; MumbleCallback gives the state
     * values.
     */
    void setMumbleCallback(MumbleCallback callback);
}
