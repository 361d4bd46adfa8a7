// Stand-in for the voice client library that MumbleVoice was written against (not served by any registry).
package com.game.mega333.desktop.mumble.protocol;

import com.game.mega333.desktop.mumble.model.User;
import com.game.mega333.desktop.mumble.net.JumbleTCPMessageType;
import com.game.mega333.desktop.mumble.protobuf.Mumble;
import com.game.mega333.desktop.mumble.util.IJumbleObserver;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the users on the server, by session, from UserState and UserRemove.
 */
public class ModelHandler implements JumbleTCPMessageListener {
    private final IJumbleObserver observer;
    private final Map<Integer, User> users = new ConcurrentHashMap<>();

    /**
     * The local mute and ignore histories are not kept by this stand-in (MumbleVoice passes null).
     */
    public ModelHandler(IJumbleObserver observer, List<Integer> localMuteHistory, List<Integer> localIgnoreHistory) {
        this.observer = observer;
    }

    public User getUser(int session) {
        return users.get(session);
    }

    @Override
    public void messageReceived(JumbleTCPMessageType type, byte[] payload) throws IOException {
        if (type == JumbleTCPMessageType.UserState) {
            Mumble.UserState state = Mumble.UserState.parseFrom(payload);
            if (!state.hasSession()) {
                return;
            }
            User user = users.get(state.getSession());
            if (user == null) {
                user = new User(state.getSession(), state.getName());
                users.put(state.getSession(), user);
                observer.onUserConnected(user);
            } else {
                if (state.hasName()) {
                    user.setName(state.getName());
                }
                observer.onUserStateUpdated(user);
            }
        } else if (type == JumbleTCPMessageType.UserRemove) {
            Mumble.UserRemove remove = Mumble.UserRemove.parseFrom(payload);
            User user = users.remove(remove.getSession());
            if (user != null) {
                observer.onUserRemoved(user, remove.getReason());
            }
        }
    }
}
