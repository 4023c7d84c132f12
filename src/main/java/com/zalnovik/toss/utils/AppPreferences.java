/*
 * Stores the sound and vibration switches as two booleans in one private SharedPreferences file,
 * opened once in the constructor. Setters write through apply(), which updates the in-memory
 * values at once and saves to disk in the background. Getters fall back to true, so both effects
 * stay on until the user turns them off.
 */
package com.zalnovik.toss.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    private static String PREFERENCE_NAME = "TossAppPreference";
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor sharedEditor;
    private static String SOUND_PREFERENCE = "SoundPreferences";
    private static String VIBRATE_PREFERENCE = "VibratePreferences";
    private Context context;

    public AppPreferences(Context context) {
        sharedPreferences =context.getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE);
    }

    public void setSoundPreference(final boolean val){
        // Each setter starts a fresh editor, and the field only keeps the most recent one.
        sharedEditor = sharedPreferences.edit();
        sharedEditor.putBoolean(SOUND_PREFERENCE,val);
        sharedEditor.apply();
    }
    public void setVibratePreference(final boolean val){
        sharedEditor = sharedPreferences.edit();
        sharedEditor.putBoolean(VIBRATE_PREFERENCE,val);
        sharedEditor.apply();

    }
    public boolean getSoundStatus(){
        return sharedPreferences.getBoolean(SOUND_PREFERENCE,true);
    }
    public boolean getVibrateStatus(){
        return sharedPreferences.getBoolean(VIBRATE_PREFERENCE,true);
    }
}
