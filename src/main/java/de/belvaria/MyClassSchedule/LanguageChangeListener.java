/*
 * When the language setting changes, restarts the screens through ThemeChangeListener.restart;
 * returning true lets the preference store the new value.
 */
package de.belvaria.MyClassSchedule;

import android.preference.Preference;

/** Restarts the app's screens so that the new language applies */
final class LanguageChangeListener implements Preference.OnPreferenceChangeListener {
	final Preferences preferences;

	LanguageChangeListener(Preferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// The start screen applies the stored language
		ThemeChangeListener.restart(preferences);
		return true;
	}
}
