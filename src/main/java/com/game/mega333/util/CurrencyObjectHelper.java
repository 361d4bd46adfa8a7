/*
 * Keeps one JSON currency model string in static state and turns it into a typed object on demand,
 * so setGameCurrencyModel must run before any read.
 */
package com.game.mega333.util;

import com.badlogic.gdx.Gdx;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class CurrencyObjectHelper {

  private static String gameCurrencyModel;

  public static void setGameCurrencyModel(String gameCurrencyModelString) {
    gameCurrencyModel = gameCurrencyModelString;
  }

  public static <T> T getGameCurrencyModel(Class<T> type) {
    Gdx.app.log("gameCurrencyModel", String.valueOf(gameCurrencyModel));
    // Null, empty or unparseable text all return null instead of throwing.
    if (gameCurrencyModel != null && !gameCurrencyModel.equals("")) {
      Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
      try {
        return gson.fromJson(gameCurrencyModel, type);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return null;
  }
}
