package com.game.mega333;

/**
 * The addresses of the update server, read from config.json.
 */
public class BasedConfigs
{
    /**
     * Field names must match the config.json keys, including the capital Q of
     * QueryStringRequestURL.
     */
    public String versionCheckRequestURL;
    public String QueryStringRequestURL;
    public String packageDownloadURL;
    public String apkDownloadURL;
    public String apkName;
}
