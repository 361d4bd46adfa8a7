/*
 * Desktop version of the platform services. It loads a screen class out of a downloaded jar,
 * reports the shell version from the constants and derives a stable machine id from host and
 * account properties. App updates are a no-op here, and finishing an update always reports false.
 */
package com.game.mega333.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.game.mega333.ActionResolver;
import com.game.mega333.constants.BaseShellConstants;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DesktopActionResolver implements ActionResolver
{
    @Override
    public Screen loadGame(String jarPath, String className)
    {
        try
        {
            // A new class loader per call, with the shell's loader as parent so the jar's classes
            // can resolve libGDX and shell types.
            URLClassLoader loader = new URLClassLoader(new URL[]{new File(jarPath).toURI().toURL()}, getClass().getClassLoader());
            // The class needs an accessible no-argument constructor and must be a Screen;
            // otherwise the exception is caught below.
            return (Screen) loader.loadClass(className).getDeclaredConstructor().newInstance();
        }
        catch (Exception | LinkageError e)
        {
            Gdx.app.error("loadGame", jarPath + ": " + e);
            return null;
        }
    }

    @Override
    public String getAPKVersion()
    {
        return BaseShellConstants.VERSION;
    }

    /**
     * A desktop build is updated by hand.
     */
    @Override
    public void updateApp(String url, String fileName)
    {
    }

    @Override
    public boolean finishUpdateApp()
    {
        return false;
    }

    /**
     * The same id on every run on this machine and account.
     */
    @Override
    public String getHWID()
    {
        String host;
        try
        {
            host = InetAddress.getLocalHost().getHostName();
        }
        catch (Exception e)
        {
            // An unknown host name still gives an id from the remaining properties.
            host = "";
        }
        String machine = host + "|" + System.getProperty("user.name") + "|" + System.getProperty("os.name") + "|" + System.getProperty("os.arch");
        // nameUUIDFromBytes gives a name-based UUID, so the same joined string always yields the
        // same id.
        return UUID.nameUUIDFromBytes(machine.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
