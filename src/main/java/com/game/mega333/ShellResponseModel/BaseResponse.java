/*
 * Response envelope carrying a command number, a message payload and an integer sts.
 */
package com.game.mega333.ShellResponseModel;

import com.game.mega333.BaseModel.BaseMessage;

public class BaseResponse
{
    public int cmd;
    public BaseMessage msg;
    public int sts;
}
