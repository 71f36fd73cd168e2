/*
 * Wraps one named SharedPreferences file opened in MODE_PRIVATE, fetching it from the given
 * Context on every call. Readers return the default when the lookup gives null, and writers report
 * false then; otherwise writes go through apply and return true.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
    public String prefsName;

    /**
     * prefsName is the file name passed to getSharedPreferences, so instances with the same name
     * share data.
     */
    public Prefs(String prefsName) {
        this.prefsName = prefsName;
    }

    /**
     * Returns null when the preferences cannot be obtained; each put method turns that into false.
     */
    public final SharedPreferences.Editor openEditor(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (preferences == null) {
            return null;
        }
        return preferences.edit();

    }

    public long getLong(Context context, String key, long defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (preferences == null) {
            return defaultValue;
        }

        // SharedPreferences throws ClassCastException if the key holds a value of another type.
        return preferences.getLong(key, defaultValue);
    }

    public String getString(Context context, String key, String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (preferences == null) {
            return defaultValue;
        }

        return preferences.getString(key, defaultValue);
    }

    public boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (preferences == null) {
            return defaultValue;
        }

        return preferences.getBoolean(key, defaultValue);
    }

    public boolean putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = openEditor(context);
        if (editor == null) {
            return false;
        }
        editor.putInt(key, value);
        // apply updates memory at once and writes to disk in the background, so true means the
        // write was queued, not persisted.
        editor.apply();
        return true;
    }

    public boolean putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = openEditor(context);
        if (editor == null) {
            return false;
        }
        editor.putLong(key, value);
        editor.apply();
        return true;
    }

    public boolean putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = openEditor(context);
        if (editor == null) {
            return false;
        }
        editor.putString(key, value);
        editor.apply();
        return true;
    }

    public boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = openEditor(context);
        if (editor == null) {
            return false;
        }
        editor.putBoolean(key, value);
        editor.apply();
        return true;
    }
}
