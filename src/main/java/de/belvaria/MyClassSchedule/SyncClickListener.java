/*
 * Settings click handler that opens RegisterActivity from the settings screen and reports the
 * click as handled.
 */
package de.belvaria.MyClassSchedule;

import android.content.Intent;
import android.preference.Preference;

import de.belvaria.MyClassSchedule.sync.RegisterActivity;

/** Opens the sign-in to the sync service */
final class SyncClickListener implements Preference.OnPreferenceClickListener {
	final Preferences preferences;

	SyncClickListener(Preferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		preferences.startActivity(new Intent(preferences, RegisterActivity.class));
		return true;
	}
}
