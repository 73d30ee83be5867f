package app.support;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Keeps a setting in the app's default preferences, where the start reads it back (the player
 * choice "rep").
 */
public final class PrefsStore {
    public static void putString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }
}
