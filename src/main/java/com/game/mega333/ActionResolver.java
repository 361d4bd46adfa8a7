package com.game.mega333;

import com.badlogic.gdx.Screen;

/**
 * The platform's own services, created by each platform's launcher.
 */
public interface ActionResolver
{
    /**
     * Loads className from the jar at jarPath and returns a new instance of it, or null.
     */
    Screen loadGame(String jarPath, String className);

    String getAPKVersion();

    void updateApp(String url, String fileName);

    boolean finishUpdateApp();

    /**
     * The desktop build returns a name-based UUID, the same on every run for one machine and
     * account.
     */
    String getHWID();
}
