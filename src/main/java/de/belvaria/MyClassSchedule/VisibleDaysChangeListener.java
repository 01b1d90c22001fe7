/*
 * Vetoes a new value for the visible days setting when it names no day, so at least one day is
 * always stored.
 */
package de.belvaria.MyClassSchedule;

import android.preference.Preference;
import android.widget.Toast;

/** Refuses a selection of visible days without any day */
final class VisibleDaysChangeListener implements Preference.OnPreferenceChangeListener {
	final Preferences preferences;

	VisibleDaysChangeListener(Preferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// The stored text, such as "2,4", is parsed and counted; an empty value gives no days.
		if (WeekdayCheckboxListPreference.getDays(
				WeekdayCheckboxListPreference.parseValue((String) newValue)).length == 0) {
			Toast.makeText(preferences, R.string.error_no_day, Toast.LENGTH_LONG).show();
			// False keeps the old value, because the preference persists only after the listener
			// agrees.
			return false;
		}
		return true;
	}
}
