// Stand-in for the voice client library that MumbleVoice was written against (not served by any registry).
package com.game.mega333.desktop.mumble.model;

/**
 * A user on the voice server, known by its session number.
 */
public class User implements IUser {
    private final int session;
    private volatile String name;
    private volatile TalkState talkState = TalkState.PASSIVE;

    public User(int session, String name) {
        this.session = session;
        this.name = name;
    }

    public int getSession() {
        return session;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public TalkState getTalkState() {
        return talkState;
    }

    public void setTalkState(TalkState talkState) {
        this.talkState = talkState;
    }
}
