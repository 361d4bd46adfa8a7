// Stand-in for the voice client library that MumbleVoice was written against (not served by any registry).
package com.game.mega333.desktop.mumble.net;

/**
 * TCP message types; the ordinal is the type number on the wire.
 */
public enum JumbleTCPMessageType {
    Version, UDPTunnel, Authenticate, Ping, Reject, ServerSync, ChannelRemove, ChannelState,
    UserRemove, UserState, BanList, TextMessage, PermissionDenied, ACL, QueryUsers, CryptSetup,
    ContextActionModify, ContextAction, UserList, VoiceTarget, PermissionQuery, CodecVersion,
    UserStats, RequestBlob, ServerConfig, SuggestConfig
}
