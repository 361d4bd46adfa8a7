/*
 * Holds the shell's version string as a constant shared through the interface.
 */
package com.game.mega333.constants;

public interface BaseShellConstants
{
    String VERSION = "2.4.6";
}
