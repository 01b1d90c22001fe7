/*
 * Settings change handler for the theme that restarts the app from TimetableActivity so every
 * screen is built again with the new theme.
 */
package de.belvaria.MyClassSchedule;

import android.content.Intent;
import android.preference.Preference;

/** Restarts the app's screens so that the new theme applies */
final class ThemeChangeListener implements Preference.OnPreferenceChangeListener {
	final Preferences preferences;

	ThemeChangeListener(Preferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Each screen sets the stored theme when it starts
		restart(preferences);
		// True lets the preference store the new value, which the restarted screens read.
		return true;
	}

	/** Closes the settings and starts the app's screens again from the start screen */
	static void restart(Preferences preferences) {
		Intent restart = new Intent(preferences, TimetableActivity.class);
		// NEW_TASK with CLEAR_TASK closes every open screen, so none keeps the old theme; only
		// TimetableActivity is left to start.
		restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		preferences.startActivity(restart);
		// Closes the settings screen that started the restart.
		preferences.finish();
	}
}
