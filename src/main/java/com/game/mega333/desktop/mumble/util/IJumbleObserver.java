package com.game.mega333.desktop.mumble.util;

import com.game.mega333.desktop.mumble.model.IChannel;
import com.game.mega333.desktop.mumble.model.IMessage;
import com.game.mega333.desktop.mumble.model.IUser;

import java.security.cert.X509Certificate;

/**
 * Events that can be caught by implementing this interface.
 */
public interface IJumbleObserver {

    /**
     * Connected and idle, waiting for instructions (servers requests, commands..).
     */
    void onConnected();

    /**
     * Waiting for SSL socket connection and/or TLS handshaking.
     */
    void onConnecting();

    /**
     * Disconnected from server.
     *
     * @param exception The exception (if any) that caused a disconnection.
     */
    void onDisconnected(JumbleException exception);

    /**
     * Called on a TLS handshake failure.
     *
     * @param chain the server certificate validation was checked against
     */
    void onTLSHandshakeFailed(X509Certificate[] chain);

    /**
     * Done processing a newly added channel, good to go for user and model interaction.
     *
     * @param channel The channel added.
     */
    void onChannelAdded(IChannel channel);

    /**
     * Done processing an updated channel, good to go for user and model interaction.
     *
     * @param channel The channel updated.
     */

    void onChannelStateUpdated(IChannel channel);

    /**
     * Done processing a channel that got removed, good to go for user and model interaction.
     *
     * @param channel The channel removed.
     */

    void onChannelRemoved(IChannel channel);

    /**
     * Done processing an updated channel's permissions, good to go for user and model interaction.
     *
     * @param channel The channel updated.
     */

    void onChannelPermissionsUpdated(IChannel channel);

    /**
     * Done processing a newly connected user, good to go for user and model interaction.
     *
     * @param user The user that just connected.
     */

    void onUserConnected(IUser user);

    /**
     * Done processing an existing connected user that updated one or more properties, good to go for user and model interaction.
     *
     * @param user The user updated.
     */

    void onUserStateUpdated(IUser user);

    /**
     * Done processing an existing connected user whose talk state changed, good to go for user and model interaction.
     *
     * @param user The user updated.
     */

    void onUserTalkStateUpdated(IUser user);


    /**
     * Done processing an existing connected user that moved to another channel, good to go for user and model interaction.
     *
     * @param user        The user updated.
     * @param fromChannel The channel the user came from.
     * @param toChannel   The channel the user just joined.
     */

    void onUserJoinedChannel(IUser user, IChannel fromChannel, IChannel toChannel);

    /**
     * Called when a user is removed (disconnected).
     *
     * @param user   The user that is removed.
     * @param reason The reason for the removal.
     */

    void onUserRemoved(IUser user, String reason);

    /**
     * Called when trying to perform an action lacking proper permissions (e.g. joining a channel without Enter permissions).
     *
     * @param reason The reason why the action was denied.
     */

    void onPermissionDenied(String reason);

    /**
     * Triggered every time a new {@link IMessage} is received and logged.
     *
     * @param message The message received.
     */

    void onMessageLogged(IMessage message);

    /**
     * Triggered every time a voice target is set/changed
     *
     * @param target Target mode that was set (channel whisper, regular, etc.)
     */
    void onVoiceTargetChanged(VoiceTargetMode target);

    /**
     * Triggered when a log event happened, giving info about what the client is doing.
     *
     * @param message Log event
     */
    void onLogInfo(String message);

    /**
     * Triggered when a log warning happened.
     *
     * @param message Log event
     */
    void onLogWarning(String message);

    /**
     * Triggered when a log error happened.
     *
     * @param message Log event
     */
    void onLogError(String message);

}
