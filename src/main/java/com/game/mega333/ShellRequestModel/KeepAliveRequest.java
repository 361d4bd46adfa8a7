/*
 * Keep-alive request that adds no fields, so only its type differs from the base envelope.
 */
package com.game.mega333.ShellRequestModel;

public class KeepAliveRequest extends BaseRequest
{
}
