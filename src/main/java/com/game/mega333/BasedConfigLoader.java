/*
 * Fetches one URL with libGDX's asynchronous HTTP client and keeps the answer for polling. The
 * callbacks run off the caller's thread and fill resultAsString and the status, which the caller
 * reads back through getStatusCode().
 */
package com.game.mega333;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;

/**
 * Sends one GET on creation; getStatusCode() stays 0 until the answer is in.
 */
public class BasedConfigLoader implements Net.HttpResponseListener
{
    /**
     * Static and shared by every loader; BaseScreen.create() sets it before the shell screen
     * exists.
     */
    public static Application.ApplicationType applicationType;

    public String resultAsString;
    private volatile int statusCode = 0;

    public BasedConfigLoader(String _url)
    {
        Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
        httpRequest.setUrl(_url);
        httpRequest.setTimeOut(ScreenClass.CONNECTION_TIMEOUT);
        Gdx.net.sendHttpRequest(httpRequest, this);
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    @Override
    public void handleHttpResponse(Net.HttpResponse _httpResponse)
    {
        resultAsString = _httpResponse.getResultAsString();
        // The status is written after the body, and it is volatile, so a poller that sees a
        // non-zero status also sees resultAsString.
        statusCode = _httpResponse.getStatus().getStatusCode();
    }

    @Override
    public void failed(Throwable _t)
    {
        // The status is not touched here, so after a failure getStatusCode() keeps returning 0.
        Gdx.app.error("BasedConfigLoader", String.valueOf(_t.getMessage()));
    }

    @Override
    public void cancelled()
    {
    }
}
