/*
 * Request envelope pairing a command number with a message and an actk string.
 */
package com.game.mega333.ShellRequestModel;

import com.game.mega333.BaseModel.BaseMessage;

public class BaseRequest
{
    public int cmd;
    public BaseMessage msg;
    public String actk;
}
