/*
 * Top-level libGDX game: on create it records itself in the shared ShellInfo and stores the
 * platform type for BasedConfigLoader before it shows the shell screen.
 */
package com.game.mega333;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;

public class BaseScreen extends Game
{
    private ShellInfo shellInfo;

    public BaseScreen(ShellInfo _shellInfo)
    {
        shellInfo = _shellInfo;
    }

    @Override
    public void create()
    {
        shellInfo.gameObj = this;
        BasedConfigLoader.applicationType = Gdx.app.getType();
        setScreen(new ScreenClass(shellInfo));
    }
}
