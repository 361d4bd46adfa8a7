/*
 * Holds one announcement entry: game id, jpdp, game code, game name and icon region, all set once
 * by the constructor and kept as public fields.
 */
package com.game.mega333.Announcement;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class AnnouncementObject {
    public int gameId;
    public int jpdp;
    public String gameCode;
    public String gameName;
    public TextureRegion gameIcon;

    public AnnouncementObject(int _gameId,int _jpdp,String _gameCode,String _gameName,TextureRegion _gameIcon)
    {
        gameId = _gameId;
        jpdp = _jpdp;
        gameCode = _gameCode;
        gameName = _gameName;
        gameIcon = _gameIcon;
    }
}
