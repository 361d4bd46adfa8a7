/*
 * Blocking file download done entirely in the constructor on the caller's thread. The body is
 * streamed straight to disk, and then one of the two callbacks runs before the constructor
 * returns. Subclasses supply doPostResponse() for success and may override failed() for errors.
 */
package com.game.mega333;

import com.badlogic.gdx.Gdx;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Downloads one file to a local path in its constructor, then calls doPostResponse(), or
 * failed() on a non-200 answer or an error.
 */
public abstract class ShellLoader
{
    public ShellLoader(String _url, String _localPath)
    {
        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(_url).openConnection();
            connection.setRequestProperty("User-Agent", ScreenClass.USERAGENT);
            connection.setConnectTimeout(ScreenClass.CONNECTION_TIMEOUT);
            connection.setReadTimeout(ScreenClass.CONNECTION_TIMEOUT);
            // getResponseCode() sends the request; any status but 200 is turned into an exception
            // so it takes the same failed() path as network errors.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + _url);
            }
            File file = new File(_localPath);
            // getAbsoluteFile() gives a bare relative name such as "a.txt" a parent folder, so
            // mkdirs() has something to create.
            file.getAbsoluteFile().getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream())
            {
                // REPLACE_EXISTING lets an updated file overwrite the copy from an earlier run
                // instead of failing.
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        catch (Exception ex)
        {
            failed(ex);
            // Returning here keeps doPostResponse() from running after a failure.
            return;
        }
        doPostResponse();
    }

    public abstract void doPostResponse();

    public void failed(Throwable _t)
    {
        Gdx.app.error("ShellLoader", String.valueOf(_t.getMessage()));
    }
}
