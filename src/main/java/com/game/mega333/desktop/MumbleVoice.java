/*
 * Runs the desktop voice-chat client over a Jumble connection. startConnect stores the server
 * details, prepares an audio handler builder with a toggle input mode, and registers a model
 * handler and a trust store. It then connects. Once the connection is established, Version and
 * Authenticate messages go out with every access token collected so far. Once it is synchronized,
 * the audio handler is built and registered for TCP and UDP messages, isSynced becomes true, and
 * mumbleCallback is told. Encoded microphone audio is sent only while synchronized. Talk-state
 * changes reach mumbleCallback as 0 for passive and 1 otherwise. On a failed TLS handshake the
 * server certificate is trusted on first use and the client reconnects. A disconnect tears down
 * the handlers and notifies the callback.
 */
package com.game.mega333.desktop;

import com.badlogic.gdx.Gdx;
import com.game.mega333.MumbleCallback;
import com.game.mega333.desktop.mumble.PlumbleTrustStore;
import com.game.mega333.desktop.mumble.audio.AudioOutput;
import com.game.mega333.desktop.mumble.audio.inputmode.ToggleInputMode;
import com.game.mega333.desktop.mumble.exception.AudioException;
import com.game.mega333.desktop.mumble.exception.NotSynchronizedException;
import com.game.mega333.desktop.mumble.model.IChannel;
import com.game.mega333.desktop.mumble.model.IMessage;
import com.game.mega333.desktop.mumble.model.IUser;
import com.game.mega333.desktop.mumble.model.TalkState;
import com.game.mega333.desktop.mumble.model.User;
import com.game.mega333.desktop.mumble.net.JumbleConnection;
import com.game.mega333.desktop.mumble.net.JumbleTCPMessageType;
import com.game.mega333.desktop.mumble.protobuf.Mumble;
import com.game.mega333.desktop.mumble.protocol.AudioHandler;
import com.game.mega333.desktop.mumble.protocol.ModelHandler;
import com.game.mega333.desktop.mumble.util.IJumbleObserver;
import com.game.mega333.desktop.mumble.util.JumbleCallbacks;
import com.game.mega333.desktop.mumble.util.JumbleException;
import com.game.mega333.desktop.mumble.util.VoiceTargetMode;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class MumbleVoice implements JumbleConnection.JumbleConnectionListener, IJumbleObserver
{
    /**
     * Replaced by a new connection on every startConnect call, including the reconnect after a
     * certificate is stored.
     */
    JumbleConnection connection;
    AudioHandler.Builder mAudioBuilder;
    public MumbleCallback mumbleCallback;

    /**
     * The connection parameters are kept so the certificate and retry paths can reconnect with the
     * same values.
     */
    String SERVER = "";
    int PORT = 0;
    String USERNAME = "";
    String ACCESSTOKEN = "";
    int CHANNELID = 0;


    /**
     * Outgoing audio is dropped until the connection is synchronized, so frames encoded during the
     * handshake are lost rather than queued.
     */
    private AudioHandler.AudioEncodeListener mAudioInputListener =
            new AudioHandler.AudioEncodeListener() {
                @Override
                public void onAudioEncoded(byte[] data, int length) {
                    if (connection != null && connection.isSynchronized()){
                        connection.sendUDPMessage(data, length, false);
                    }
                }

                @Override
                public void onTalkingStateChanged(boolean talking) {
                }
            };

    public boolean IsStart()
    {
        // Becomes true only after the audio handler is built and registered in
        // onConnectionSynchronized.
        return isSynced;
    }

    public void join(int ChannelId, String acceestoken)
    {
        try
        {
            // A UserState carrying the client's own session and a new channel id asks the server
            // to move this user into that channel.
            Mumble.UserState.Builder usb = Mumble.UserState.newBuilder();
            usb.setSession(connection.getSession());
            usb.setChannelId(ChannelId);
            connection.sendTCPMessage(usb.build(), JumbleTCPMessageType.UserState);
        }
        catch(Exception e)
        {}
    }

    private AudioOutput.AudioOutputListener mAudioOutputListener =
            new AudioOutput.AudioOutputListener()
            {
                @Override
                public void onUserTalkStateUpdated (final User user) {
                    if (mumbleCallback != null)
                    {
                        // Any talk state other than PASSIVE is reported as 1; for example, a user
                        // who starts talking gives 1 and one who stops gives 0.
                        int stateInt = 1;
                        TalkState state = user.getTalkState();
                        if (state == TalkState.PASSIVE) stateInt = 0;
                        mumbleCallback.didReceivedVoicePacket(user.getName(), stateInt);
                    }
                    mCallbacks.onUserTalkStateUpdated(user);
                }

                @Override
                public User getUser (int session) {
                    // Returns null before startConnect has created the model handler.
                    if (mModelHandler != null) {
                        return mModelHandler.getUser(session);
                    } else {
                        return null;
                    }
                }
            };

    private JumbleCallbacks mCallbacks;
    private ModelHandler mModelHandler;
    private AudioHandler mAudioHandler;
    private List<Integer> mLocalMuteHistory;
    private List<Integer> mLocalIgnoreHistory;
    /**
     * Gathers every token passed to startConnect; repeated connects, including the automatic one
     * after a certificate is stored, add the token again. The whole list goes into Authenticate.
     */
    private List<String> mArrayAccesstoken = new ArrayList<String>();
    public ToggleInputMode inputmode;
    boolean isSynced = false;
    Mumble.Authenticate.Builder auth;

    public  void startConnect(
            String SERVER,
            int PORT,
            String ACCESSTOKEN,
            int CHANNELID,
            String USERNAME
    )
    {
        Gdx.app.error("<><><><><><><><> MUMBLE", "SERVER: " + SERVER);
        Gdx.app.error("<><><><><><><><> MUMBLE", "PORT: " + PORT);
        Gdx.app.error("<><><><><><><><> MUMBLE", "ACCESSTOKEN: <hidden>");
        Gdx.app.error("<><><><><><><><> MUMBLE", "CHANNELID: " + CHANNELID);
        Gdx.app.error("<><><><><><><><> MUMBLE", "USERNAME: " + USERNAME);

        this.SERVER = SERVER;
        this.PORT = PORT;
        this.USERNAME = USERNAME;
        this.ACCESSTOKEN = ACCESSTOKEN;
        this.CHANNELID = CHANNELID;

        mArrayAccesstoken.add(ACCESSTOKEN);
        // Shuts down the audio handler of an earlier session so its capture does not keep running
        // beside the new one.
        if(mAudioHandler != null)
        {
            mAudioHandler.shutdown();
            mAudioHandler = null;
        }

        inputmode= new ToggleInputMode();
        // The builder is only configured here. It is initialized after synchronization, because it
        // needs the user for the client's own session, the server bandwidth and the codec.
        mAudioBuilder =
                new AudioHandler.Builder()
                        .setEncodeListener(mAudioInputListener)
                        .setInputSampleRate(48000)
                        .setAmplitudeBoost(1.0f)
                        .setTalkingListener(mAudioOutputListener)
                        .setTargetFramesPerPacket(2)
                        .setInputMode(inputmode)
        ;

        connection = new JumbleConnection(this);

        try
        {
            mCallbacks = new JumbleCallbacks();
            connection.setForceTCP(true);
            connection.setUseTor(false);

            mModelHandler = new ModelHandler(
                    this,
                    mLocalMuteHistory,
                    mLocalIgnoreHistory
            );
            // The model handler is registered before connecting, so users and channels from the
            // server are tracked by the time onConnectionSynchronized looks up the client's own
            // user.
            connection.addTCPMessageHandlers(mModelHandler);
            // Load truststore file from the working directory
            try
            {
                // With a stored truststore the server must match the certificate kept there;
                // without one, no trust store is set and the handshake path decides.
                if (Gdx.files.absolute("./plumble-store.bks").exists())
                {
                    connection.setTrustStore(
                            "./plumble-store.bks",
                            PlumbleTrustStore.getTrustStorePassword(),
                            PlumbleTrustStore.getTrustStoreFormat());
                }
                else
                {
                    connection.setTrustStore(null, null, null);
                }
            }
            catch (Exception io)
            {

            }

            Gdx.app.log("mumble", "start");
            connection.connect(SERVER, PORT);
        }
        catch (JumbleException e) {
            // A failed connect is only printed; neither the callback nor any retry is triggered.
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionEstablished()
    {
        Gdx.app.log("", "onConnectionEstablished");

        // ||================================================||
        // ||==========   V E R S I O N            ==========||
        // ||================================================||
        Mumble.Version.Builder version = Mumble.Version.newBuilder();
        version.setRelease("desktop");
        version.setVersion(66053);
        version.setOs("window os");
        version.setOsVersion("8");

// ||================================================||
// ||==========   A U T H E T I C A T E      ========||
// ||================================================||
        auth = Mumble.Authenticate.newBuilder();
        auth.setUsername(USERNAME);
        // The password is empty, so the server has only the username and the access tokens to go
        // on.
        auth.setPassword("");
        auth.setOpus(true);
        auth.addAllTokens(mArrayAccesstoken);
        // Version is sent before Authenticate, in this order.
        connection.sendTCPMessage(version.build(), JumbleTCPMessageType.Version);
        connection.sendTCPMessage(auth.build(), JumbleTCPMessageType.Authenticate);
        Gdx.app.log("", "onConnectionEstablished");
    }

    @Override
    public void onConnectionSynchronized()
    {
        Gdx.app.log("", "onConnectionSynchronized");
        try
        {
            Gdx.app.log("", "onConnectionSynchronized2");
            Gdx.app.log("mAudioBuilder", "");

            // The own user comes from the model handler, filled in from the server's state before
            // synchronization.
            mAudioHandler = mAudioBuilder.initialize(
                    mModelHandler.getUser(connection.getSession()),
                    connection.getMaxBandwidth(),
                    connection.getCodec(),
                    (byte)0
            );

            Gdx.app.log("", "onConnectionSynchronized3");
            // The audio handler is registered for both TCP and UDP messages, so it receives voice
            // data whichever transport carries it.
            connection.addTCPMessageHandlers(mAudioHandler);
            connection.addUDPMessageHandlers(mAudioHandler);
            // Set only after the handlers are registered, so IsStart never reports true with audio
            // half set up.
            isSynced = true;
        }
        catch (AudioException e)
        {
            e.printStackTrace();
            onConnectionWarning(e.getMessage());
            // Without audio there is no voice chat: the connection ends and the callback hears it.
            connection.disconnect();
            return;
        }
        catch (NotSynchronizedException e)
        {
            // A NotSynchronizedException is rethrown unchecked, since it cannot occur inside the
            // synchronization callback.
            throw new RuntimeException(
                    "Connection should be synchronized in callback for synchronization!", e);
        }

        mCallbacks.onConnected();
        List<String> list = new ArrayList<>();
        list.add(ACCESSTOKEN);
        // Unlike Authenticate, which carries the whole history, only the most recent token is sent
        // here.
        connection.sendAccessTokens(list);

        if (mumbleCallback != null)
        {
            // The game is told last, once audio is ready and the token is sent.
            mumbleCallback.didReceivedConnectServer();
        }
    }

    @Override
    public void onConnectionHandshakeFailed(X509Certificate[] chain)
    {
        Gdx.app.log("onConnectionHandshakeFailed","onConnectionHandshakeFailed");
        // A certificate is trusted on first use only: with a trust store already kept, it is refused.
        if (Gdx.files.absolute("./plumble-store.bks").exists())
        {
            onTLSCouldnotVerifyHostCertificate();
            return;
        }
        // First use: store the server's certificate in the truststore and reconnect
        X509Certificate x509 = chain[0];
        try
        {
            KeyStore trustStore = PlumbleTrustStore.getTrustStore("./");
            // The certificate is stored under the server host name as its alias.
            trustStore.setCertificateEntry(SERVER, x509);

            PlumbleTrustStore.saveTrustStore("./", trustStore);

            Gdx.app.log("mumble", "start");
            // startConnect runs again and now finds the truststore file, so the new connection
            // checks the server against the stored certificate.
            startConnect(
                    SERVER,
                    PORT ,
                    ACCESSTOKEN,
                    CHANNELID,
                    USERNAME
            );
        }
        catch (CertificateException ex)
        {
            ex.printStackTrace();
        }
        catch (NoSuchAlgorithmException ex)
        {
            ex.printStackTrace();
        }
        catch (KeyStoreException ex)
        {
            ex.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception ext)
        {
            ext.printStackTrace();
        }
    }

    @Override
    public void onConnectionDisconnected(JumbleException e)
    {
        // Handler teardown runs only if synchronization built an audio handler. The model handler
        // is removed only in that case.
        if (mAudioHandler != null)
        {
            mAudioHandler.shutdown();
            connection.removeTCPMessageHandler(mModelHandler);
            connection.removeUDPMessageHandler(mAudioHandler);
            connection.removeTCPMessageHandler(mAudioHandler);
            mAudioHandler = null;
        }

        if (mumbleCallback != null)
        {
            // The callback hears of every disconnect, whether audio was set up or not.
            mumbleCallback.didReceivedDisconectServer();
        }


    }

    @Override
    public void onConnectionWarning(String warning)
    {
        // Warnings are only logged, including the AudioException message passed in from
        // onConnectionSynchronized.
        Gdx.app.log("", "onConnectionWarning");
    }

    @Override
    public void onTLSCouldnotVerifyHostCertificate()
    {
        Gdx.app.log("", "onTLSCouldnotVerifyHostCertificate");
        if (Gdx.files.absolute("./plumble-store.bks").exists())
        {
            // The kept certificate no longer matches: the server is refused, the trust store stays.
            if (mumbleCallback != null)
            {
                mumbleCallback.didReceivedDisconectServer();
            }
        }
        else
        {
            // Without a truststore, the same connection object simply connects again.
            Gdx.app.log("onTLSCouldnotVerifyHostCertificate","retry connection");
            try
            {
                connection.connect(SERVER, PORT);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * The observer callbacks from here on only log; none of them forward changes to
     * mumbleCallback.
     */
    @Override
    public void onConnected() {
        Gdx.app.log("MUMBLEVOICE", "onConnected");
    }

    @Override
    public void onConnecting() {
        Gdx.app.log("MUMBLEVOICE", "onConnecting");
    }

    @Override
    public void onDisconnected(JumbleException e) {
        Gdx.app.log("MUMBLEVOICE", "onDisconnected reasonm e:");
    }

    @Override
    public void onTLSHandshakeFailed(X509Certificate[] chain) {
        Gdx.app.log("MUMBLEVOICE", "onTLSHandshakeFailed");
    }

    @Override
    public void onChannelAdded(IChannel channel) {
        Gdx.app.log("MUMBLEVOICE", "onChannelAdded");
    }

    @Override
    public void onChannelStateUpdated(IChannel channel) {
        Gdx.app.log("MUMBLEVOICE", "onChannelStateUpdated");
    }

    @Override
    public void onChannelRemoved(IChannel channel) {
        Gdx.app.log("MUMBLEVOICE", "onChannelRemoved");
    }

    @Override
    public void onChannelPermissionsUpdated(IChannel channel)
    {
        Gdx.app.log("MUMBLEVOICE", "onChannelPermissionsUpdated");
    }

    @Override
    public void onUserConnected(IUser user) {
        Gdx.app.log("MUMBLEVOICE", "onUserConnected");
    }

    @Override
    public void onUserStateUpdated(IUser user) {
        Gdx.app.log("MUMBLEVOICE", "onUserStateUpdated");
    }

    @Override
    public void onUserTalkStateUpdated(IUser user) {
        Gdx.app.log("MUMBLEVOICE", "onUserTalkStateUpdated");
    }

    @Override
    public void onUserJoinedChannel(IUser user, IChannel newChannel, IChannel oldChannel) {
        Gdx.app.log("MUMBLEVOICE", "onUserJoinedChannel");
    }

    @Override
    public void onUserRemoved(IUser user, String reason) {
        Gdx.app.log("MUMBLEVOICE", "onUserRemoved");
    }

    @Override
    public void onPermissionDenied(String reason) {
        Gdx.app.log("MUMBLEVOICE", "onConnected");
    }

    @Override
    public void onMessageLogged(IMessage message) {
        Gdx.app.log("MUMBLEVOICE", "onMessageLogged");
    }

    @Override
    public void onVoiceTargetChanged(VoiceTargetMode mode) {
        Gdx.app.log("MUMBLEVOICE", "onVoiceTargetChanged");
    }

    @Override
    public void onLogInfo(String message) {
        Gdx.app.log("MUMBLEVOICE", "onLogInfo");
    }

    @Override
    public void onLogWarning(String message) {
        Gdx.app.log("MUMBLEVOICE", "onLogWarning");
    }

    @Override
    public void onLogError(String message) {
        Gdx.app.log("MUMBLEVOICE", "onLogError");
    }
}
