/*
 * Wraps one private SharedPreferences file with a fixed name, keyed by the names of the PrefKey
 * constants. A missing key reads as "" for strings, 0 for ints and false for booleans, and
 * keyContains tells a missing key apart from a stored default. Every put commits at once.
 */
package com.melberio.estimationpro.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own key store, kept apart from the default SharedPreferences that the settings
 * screen shows.
 */
public class Preferences {
    public enum PrefKey {
        SARAL_INVOICE_SUBSCRIPTION_DATE,
        ESTIMATION_COUNT,
        INVOICE_COUNT,
        ACTIVE_ESTIMATION_ID,
        ACTIVE_ESTIMATION_NAME,
        ACTIVE_ESTIMATION_FOR,
        SUBSCRIBED_TO_INFINITE_ESTIMATION
    }

    private static final String PREFS_NAME = "estimation_app_prefs";
    private final SharedPreferences sharedPreferences;

    private Preferences(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The framework keeps one SharedPreferences per name, so every instance reads the same store.
     */
    public static Preferences getInstance(Context context) {
        return new Preferences(context);
    }

    public boolean keyContains(PrefKey key) {
        // Keys are the enum names, so renaming a constant loses its stored value.
        return sharedPreferences.contains(key.name());
    }

    public String getString(PrefKey key) {
        return sharedPreferences.getString(key.name(), "");
    }

    public void putString(PrefKey key, String value) {
        // commit writes to storage before it returns, and its boolean result is dropped.
        sharedPreferences.edit().putString(key.name(), value).commit();
    }

    public int getInt(PrefKey key) {
        // A counter that was never stored reads as 0, the same as one stored as 0.
        return sharedPreferences.getInt(key.name(), 0);
    }

    public void putInt(PrefKey key, int value) {
        sharedPreferences.edit().putInt(key.name(), value).commit();
    }

    public boolean getBoolean(PrefKey key) {
        return sharedPreferences.getBoolean(key.name(), false);
    }

    public void putBoolean(PrefKey key, boolean value) {
        sharedPreferences.edit().putBoolean(key.name(), value).commit();
    }
}
