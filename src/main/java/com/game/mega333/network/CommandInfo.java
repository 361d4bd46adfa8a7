/*
 * Pairs a numeric command code with the packet body text it carries.
 */
package com.game.mega333.network;

public class CommandInfo {
  public int command;
  public String packetBody;

}
