package com.game.mega333;

import com.badlogic.gdx.Game;

/**
 * What the shell hands on between the launcher, the shell screen and the plug-in.
 */
public class ShellInfo
{
    public ActionResolver iActionResolver;
    /**
     * Set by BaseScreen.create; the lobby screen is then shown on this game.
     */
    public Game gameObj;
    /**
     * Base folder of the shell files on iOS.
     */
    public String gameUrl;
}
