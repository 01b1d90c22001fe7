/*
 * Reacts to a click on the mute checkbox in the settings by starting or stopping the ringer
 * switching in MutePhoneReceiver.
 */
package de.belvaria.MyClassSchedule;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

/** Starts or stops muting the phone during lessons */
final class MutePhoneClickListener implements Preference.OnPreferenceClickListener {
	final Preferences preferences;

	MutePhoneClickListener(Preferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// The checkbox has already toggled when the click listener runs, so isChecked is the new
		// state.
		if (((CheckBoxPreference) preference).isChecked())
			MutePhoneReceiver.schedule(preferences);
		else
			MutePhoneReceiver.cancel(preferences);
		// True marks the click as handled.
		return true;
	}
}
