package net.torvotix.craftcontrol;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings that ConfigUtil reads, stored in the default shared preferences.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
