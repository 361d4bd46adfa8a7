/*
 * Plain data holder for a message type number, a title and a description.
 */
package com.game.mega333.BaseModel;

public class BaseMessage {
    public int mtype;
    public String title;
    public String desc;
}
