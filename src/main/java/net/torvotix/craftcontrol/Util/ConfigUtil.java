package net.torvotix.craftcontrol.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings: the default shared preferences, which the Settings screen writes too.
 */
public class ConfigUtil {

    private final SharedPreferences preferences;

    public ConfigUtil(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * The Settings screen stores numbers as text, so a text value is parsed; text that is no number
     * gives the default.
     */
    public int getInteger(String key, int defaultValue) {
        Object value = preferences.getAll().get(key);
        if (value instanceof Integer) return (Integer) value;
        try {
            return value == null ? defaultValue : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void setInteger(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
