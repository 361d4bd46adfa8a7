/*
 * Groups the texture regions, two bitmap fonts and list of AnnouncementObject entries that make up
 * announcement content, as plain public fields with no behavior.
 */
package com.game.mega333.Announcement;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;

public class AnnouncementContent {
    public TextureRegion notiBox;
    public TextureRegion yuanbao;
    public TextureRegion profileHead;
    public TextureRegion jackpotWinner;
    public BitmapFont annoFont;
    public BitmapFont notiFont;
    public ArrayList<AnnouncementObject> annoObj;
}
