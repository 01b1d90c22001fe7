package de.belvaria.MyClassSchedule;

import android.content.Intent;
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
		Intent restart = new Intent(preferences, TimetableActivity.class);
		restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		preferences.startActivity(restart);
		preferences.finish();
		return true;
	}
}
