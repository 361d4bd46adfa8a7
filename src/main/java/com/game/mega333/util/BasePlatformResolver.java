/*
 * Calls methods on the shell's action resolver by reflection, so this code needs no compile-time
 * reference to the class that implements them.
 */
package com.game.mega333.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.game.mega333.ShellInfo;

import java.lang.reflect.Method;

public class BasePlatformResolver {

  public static String getHWID(ShellInfo shellInfo) {
    Method m = null;
    String tempString = "";
    try {
      // getDeclaredMethod searches only the resolver's own runtime class, not inherited methods;
      // any lookup or invoke failure leaves the result as an empty string.
      m = shellInfo.iActionResolver.getClass().getDeclaredMethod("getHWID");
      if (m == null)
        Gdx.app.log("NULL METHOD", null);
      m.setAccessible(true);
      tempString = (String) m.invoke(shellInfo.iActionResolver);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return tempString;
  }

  public static Screen loadGame(ShellInfo shellInfo,
      String jarPath, String className) {
    try {
      Method m = shellInfo.iActionResolver.getClass().getDeclaredMethod("loadGame",
          new Class[] { String.class, String.class });
      if (m == null)
        Gdx.app.log("NULL METHOD", null);
      m.setAccessible(true);
      return (Screen) m.invoke(shellInfo.iActionResolver, jarPath, className);
    } catch (Exception e) {
      return null;
    }
  }
}
