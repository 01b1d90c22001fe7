/*
 * Settings click handler that shows the current week number in a toast.
 */
package de.belvaria.MyClassSchedule;

import android.preference.Preference;
import android.widget.Toast;

import java.util.Calendar;

/** Shows the number of this week, counted with the first day of week setting */
final class WeekNumberClickListener implements Preference.OnPreferenceClickListener {
	final Preferences preferences;

	WeekNumberClickListener(Preferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Calendar today = Calendar.getInstance();
		// Without this, WEEK_OF_YEAR would follow the locale's first day, and near week boundaries
		// the number can differ by one from the user's setting.
		today.setFirstDayOfWeek(TimetableActivity.getFirstDayOfWeek(preferences, today));
		Toast.makeText(preferences, preferences.getString(R.string.week_number,
			today.get(Calendar.WEEK_OF_YEAR)), Toast.LENGTH_LONG).show();
		return true;
	}
}
