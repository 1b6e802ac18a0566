/*
 * Keeps a few values in a private preferences file named config: the last reported media device, a
 * frequency and an FM play state. getInstance builds a new object on each call, so instances share
 * values only through the file. Writes use apply, so reads see the new value at once while the
 * save to disk finishes in the background.
 */
package com.dordaro.frahm.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings, kept in SharedPreferences.
 */
public class ConfigManager {

    private static final String PREFS_NAME = "config";
    private static final String UPDATE_MENU = "update_menu";
    private static final String CURRENT_FREQUENCY = "current_frequency";
    private static final String FM_PLAY_STATE = "fm_play_state";
    private final SharedPreferences mPreferences;

    private ConfigManager(Context context) {
        // The application context keeps the preferences from holding on to whichever activity or
        // service made the call.
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static ConfigManager getInstance(Context context) {
        return new ConfigManager(context);
    }

    /** The media device last reported by the speaker, -1 before any. */
    public int getUpdateMenu() {
        return mPreferences.getInt(UPDATE_MENU, -1);
    }

    public void saveUpdateMenu(int device) {
        mPreferences.edit().putInt(UPDATE_MENU, device).apply();
    }

    public void saveCurrentFrequency(float frequency) {
        mPreferences.edit().putFloat(CURRENT_FREQUENCY, frequency).apply();
    }

    public byte getFmPlayState() {
        // The byte is saved widened to an int and cast back, so a saved -1 reads as -1; before any
        // save the state reads as 0.
        return (byte) mPreferences.getInt(FM_PLAY_STATE, 0);
    }

    public void saveFmPlayState(byte state) {
        mPreferences.edit().putInt(FM_PLAY_STATE, state).apply();
    }
}
