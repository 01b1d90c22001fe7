/*
 * Converts Calendar day numbers into column names of the hours table and into the names and values
 * that day lists show, all ordered Sunday first.
 */
package de.belvaria.MyClassSchedule;

import android.content.Context;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/** Maps Calendar day numbers to the day columns of the hours table and to day names */
final class WeekdayColumns {
	private static final String[] COLUMNS = {
		"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"
	};

	private WeekdayColumns() {
	}

	static String getColumnName(final int calendarDay) {
		// Calendar.SUNDAY is 1, so Monday (2) maps to "monday"; a number outside 1–7 throws.
		return COLUMNS[calendarDay - Calendar.SUNDAY];
	}

	/** Localized day names, Sunday first, index by index with getWeekdayValues */
	static String[] getWeekdayNames(final Context context) {
		final String[] weekdays = new DateFormatSymbols(
			context.getResources().getConfiguration().locale).getWeekdays();
		final String[] names = new String[7];
		// DateFormatSymbols indexes its weekday names by Calendar constant and leaves index 0
		// unused, so the seven names are copied from Sunday on.
		System.arraycopy(weekdays, Calendar.SUNDAY, names, 0, 7);
		return names;
	}

	/** The Calendar day numbers as text */
	static String[] getWeekdayValues(final Context context) {
		final String[] values = new String[7];
		for (int i = 0; i < 7; i++)
			values[i] = String.valueOf(Calendar.SUNDAY + i);
		return values;
	}
}
