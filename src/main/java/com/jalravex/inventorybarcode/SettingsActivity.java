/*
 * Settings screen built from the preferences_general XML and shown in the language the user saved.
 */
package com.jalravex.inventorybarcode;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * The app's settings: the language of its screens.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so that the screen's titles are loaded in the chosen
        // language.
        LocaleHelper.setLocale(this, PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.pref_language_id), ""));
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_general);
    }
}
