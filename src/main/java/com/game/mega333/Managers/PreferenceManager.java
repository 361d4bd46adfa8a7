/*
 * Keeps one shared libGDX Preferences store behind static read and write helpers. Each write puts
 * a value and flushes it at once. Reads return libGDX defaults for missing keys, so callers
 * needing to tell absent from default use checkPref. loadPreferences swaps the store that every
 * later call uses.
 */
package com.game.mega333.Managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class PreferenceManager
{

    private static String PREFS_NAME = "SHELL_PREF";
    /**
     * Runs when the class loads, so Gdx.app must already exist by then or this line throws.
     */
    private static Preferences preferences = Gdx.app.getPreferences(PREFS_NAME);

    /****************************************************************
     *               W R I T E    M E T H O D S
     *****************************************************************/

    public static void loadPreferences(String _prefName)
    {
        // Later calls go to the new store, and values from the previous store are not carried
        // over.
        PREFS_NAME = _prefName;
        //LOAD PREFS
        preferences = Gdx.app.getPreferences(PREFS_NAME);
    }

    public static void writePreferenceString(String _field, String _value)
    {
        preferences.putString(_field, _value);
        // Flushing on every write persists each value immediately, at the cost of one disk write
        // per call.
        preferences.flush();
    }

    public static void writePreferenceInt(String _field, int _value)
    {
        preferences.putInteger(_field, _value);
        preferences.flush();
    }

    public static void writePreferenceBoolean(String _field, boolean _value)
    {
        preferences.putBoolean(_field, _value);
        preferences.flush();
    }

    /****************************************************************
     *              R E A D     M E T H O D S
     *****************************************************************/

    public static String getPreferenceString(String _field)
    {
        return preferences.getString(_field);
    }

    public static int getPreferenceInt(String _field)
    {
        // A missing key yields 0, indistinguishable from a stored 0.
        return preferences.getInteger(_field);
    }


    public static boolean getPreferenceBoolean(String _field)
    {
        return preferences.getBoolean(_field);
    }


    protected Preferences getPrefs()
    {
        if (preferences == null)
            preferences = Gdx.app.getPreferences(PREFS_NAME);

        return preferences;
    }

    /**
     * Answers whether the key exists at all, whatever value it holds.
     */
    public static boolean checkPref(String _value)
    {
        //CHECK PREF
        if (preferences.contains(_value))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
