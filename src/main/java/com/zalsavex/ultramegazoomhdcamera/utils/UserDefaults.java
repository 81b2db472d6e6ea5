/*
 * Static helpers that read or write one key at a time in the default SharedPreferences of the
 * given context. Each getter returns the supplied default when the key is absent. Each put uses
 * apply, which updates memory at once and writes to disk in the background, so a read right after
 * a put already sees the new value. Reading a key as a type other than the one it was stored with
 * throws ClassCastException.
 */
package com.zalsavex.ultramegazoomhdcamera.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Settings that outlive the camera screen, kept in the app's default SharedPreferences.
 */
public class UserDefaults {

    /**
     * PreferenceManager maps any Context of the app to the same default file, so all screens share
     * these values.
     */
    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        return preferences(context).getFloat(key, defaultValue);
    }

    public static void putFloat(Context context, String key, float value) {
        preferences(context).edit().putFloat(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return preferences(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }
}
