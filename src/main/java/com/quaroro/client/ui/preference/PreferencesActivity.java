/*
 * Shows the preference screen from R.xml.preferences and, while it is in the foreground, copies
 * each change of the push and vibrate switches into utils.Preferences under the same key.
 */
package com.quaroro.client.ui.preference;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.quaroro.client.R;

import utils.Preferences;

public class PreferencesActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }


    @Override
    protected void onResume()
    {
        // Listeners are attached on every resume, and both keys must exist in the preference XML
        // because the lookup result is used unchecked.
        findPreference("is_push").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The value is turned to text and parsed, so only "true" in any case gives true,
                // and returning true lets the screen store the change too.
                Preferences.setBoolean(getApplicationContext(), "is_push", Boolean.valueOf(newValue.toString()));
                return true;
            }
        });

        findPreference("is_vibrate").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Preferences.setBoolean(getApplicationContext(), "is_vibrate", Boolean.valueOf(newValue.toString()));
                return true;
            }
        });
        super.onResume();
    }
}
