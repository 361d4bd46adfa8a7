// Stand-in for the lobby plug-in, which is not part of this project. start.sh builds it into the
// update server's classes/lobby_desktop.jar; the shell downloads that jar and loads this class from it.
package com.game.mega333;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.game.mega333.BaseModel.Communicator;
import com.game.mega333.ShellRequestModel.KeepAliveRequest;
import com.game.mega333.ShellResponseModel.BaseResponse;
import com.game.mega333.network.CommandInfo;
import com.game.mega333.util.Protocols;

/**
 * Settings (system properties): game.server, game.port, voice.server, voice.port, voice.token,
 * voice.name, voice.channel. Keys: T talk on/off, M mute on/off, D disconnect the voice chat.
 */
public class LobbyScreen extends ScreenAdapter
{
    private SpriteBatch batch;
    private BitmapFont font;
    private Communicator communicator;
    private volatile String gameReply = "waiting";
    private volatile String voiceEvent = "none";
    private boolean talking = false;
    private boolean mute = false;

    @Override
    public void show()
    {
        batch = new SpriteBatch();
        font = new BitmapFont();
        communicator = new Communicator();
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                communicator.connectServer(System.getProperty("game.server"), Integer.getInteger("game.port", 7000));
                KeepAliveRequest request = new KeepAliveRequest();
                request.cmd = Protocols.COMMAND_KEEPALIVE;
                communicator.serializerSend(request);
            }
        }).start();

        final String token = System.getProperty("voice.token", "lobby-token");
        final int channel = Integer.getInteger("voice.channel", 0);
        MumbleInfo.mumbleVoice.setMumbleCallback(new MumbleCallback() {
            @Override
            public void didReceivedConnectServer()
            {
                voiceEvent = "connected";
                MumbleInfo.mumbleVoice.JoinChannel(channel, token);
            }

            @Override
            public void didReceivedDisconectServer()
            {
                voiceEvent = "disconnected";
            }

            @Override
            public void didReceivedVoicePacket(String name, int state)
            {
                voiceEvent = name + (state == 1 ? " talks" : " stopped");
            }
        });
        MumbleInfo.mumbleVoice.ConnectMumble(System.getProperty("voice.server"), Integer.getInteger("voice.port", 64738),
                token, channel, System.getProperty("voice.name", "lobby"));
    }

    @Override
    public void render(float delta)
    {
        CommandInfo reply = communicator.fetchPacketBody();
        if (reply != null)
        {
            BaseResponse response = (BaseResponse) Communicator.parsePacketBody(new BaseResponse(), reply.packetBody);
            gameReply = "command " + reply.command + ", sts " + response.sts;
        }
        if (Gdx.input.isKeyJustPressed(Input.Keys.T))
        {
            talking = !talking;
            MumbleInfo.mumbleVoice.setTalking(talking);
        }
        if (Gdx.input.isKeyJustPressed(Input.Keys.M))
        {
            mute = !mute;
            MumbleInfo.mumbleVoice.setMute(mute);
        }
        if (Gdx.input.isKeyJustPressed(Input.Keys.D))
        {
            MumbleInfo.mumbleVoice.disconnect();
        }

        Gdx.gl.glClearColor(0.1f, 0.2f, 0.1f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        batch.begin();
        font.draw(batch, "Lobby (stand-in)", 40, Gdx.graphics.getHeight() - 40);
        font.draw(batch, "Game server reply: " + gameReply, 40, Gdx.graphics.getHeight() - 70);
        font.draw(batch, "Voice connected: " + MumbleInfo.mumbleVoice.isConnected() + "  talking: " + talking + "  mute: " + mute, 40, Gdx.graphics.getHeight() - 100);
        font.draw(batch, "Last voice event: " + voiceEvent, 40, Gdx.graphics.getHeight() - 130);
        font.draw(batch, "T talk, M mute, D disconnect voice", 40, Gdx.graphics.getHeight() - 160);
        batch.end();
    }

    @Override
    public void dispose()
    {
        communicator.running = false;
        communicator.disconnectServer();
        batch.dispose();
        font.dispose();
    }
}
