/*
 * Starts the desktop build of the shell. main wires a ShellInfo to a desktop action resolver,
 * creates the screen, configures the LWJGL window and the preferences location, and starts the
 * application. It then creates one MumbleVoice, kept in a static field, and installs an
 * iMumbleVoice adapter in MumbleInfo.mumbleVoice. The shared game code drives voice chat through
 * that adapter, whose methods forward to MumbleVoice. The connection and input mode exist only
 * after ConnectMumble has run.
 */
package com.game.mega333.desktop;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.game.mega333.BaseScreen;
import com.game.mega333.MumbleCallback;
import com.game.mega333.MumbleInfo;
import com.game.mega333.ShellInfo;
import com.game.mega333.desktop.mumble.audio.javacpp.Opus;
import com.game.mega333.desktop.mumble.audio.javacpp.Speex;
import com.game.mega333.iMumbleVoice;

public class DesktopLauncher {
    public static ShellInfo lobbyInfo;
    public static MumbleVoice mumble;
    public static void main (String[] arg) {
        lobbyInfo = new ShellInfo();
        lobbyInfo.iActionResolver = new DesktopActionResolver();
        // ||================================================||
        // ||========  C R E A T E     S C R E E N    =======||
        // ||================================================||
        BaseScreen baseScreen = new BaseScreen(lobbyInfo);

        // ||================================================||
        // ||=====  C R E A T E     A    C O N F I G    ======||
        // ||================================================||
        LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
        config.addIcon("ic_launcher.png", Files.FileType.Local);
        config.title = "ace333";                            //SET TITLE
        config.allowSoftwareMode = true;
        config.fullscreen = false;
        config.resizable = true;
        config.setFromDisplayMode(LwjglApplicationConfiguration.getDesktopDisplayMode());
        // Preferences are read from and written to a shared_prefs folder relative to the working
        // directory, which is where PreferenceManager's store ends up on desktop.
        config.preferencesDirectory = "./shared_prefs";
        config.preferencesFileType = Files.FileType.Local;

        new LwjglApplication(baseScreen, config); //CREATING THE APPLICATION
        mumble = new MumbleVoice();
        MumbleInfo.mumbleVoice = new iMumbleVoice() {
            @Override
            public void ConnectMumble(String server, int port, String acesstoken, int chanelid, String Username) {
                if(mumble != null)
                {
                    //Load library for Desktop
                    Opus.load();
                    Speex.load();
                    mumble.startConnect(server, port, acesstoken, chanelid, Username);
                }
            }

            @Override
            public void JoinChannel(int channelId, String accesstoken) {
                if(mumble != null)
                    mumble.join(channelId, accesstoken);
            }

            @Override
            public boolean isConnected() {
                if(mumble != null)
                {
                    // Reports false until a connection object exists, that is, before the first
                    // ConnectMumble call.
                    if(mumble.connection != null)
                    {
                        return mumble.connection.isConnected();
                    }
                    else
                        return false;
                }
                else
                    return false;
            }

            @Override
            public void setTalking(boolean talking) {
                // The input mode is created in startConnect, so before the first connect this call
                // does nothing.
                if(mumble.inputmode != null)
                    mumble.inputmode.setTalkingOn(talking);
            }

            @Override
            public void setMute(boolean mute) {
                if(mumble.connection != null)
                {
                    // Only sets a flag on the connection object; no message is sent from here.
                    mumble.connection.isMute = mute;
                }
            }

            @Override
            public void disconnect() {
                // No-op when the client has never connected.
                if(mumble.connection == null)
                    return;
                mumble.connection.disconnect();
            }

            @Override
            public void setMumbleCallback(MumbleCallback callback) {
                // The callback receives talk-state, connect and disconnect events from
                // MumbleVoice.
                mumble.mumbleCallback = callback;
            }
        };
    }
}
