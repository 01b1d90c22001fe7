/*
 * Sorts lessons into week order, starting at the first day of the week that is fixed when the
 * comparator is made, and then by fromTime.
 */
package de.belvaria.MyClassSchedule;

import java.util.Calendar;
import java.util.Comparator;

/** Orders lessons by their day's place in the week, then by start time */
final class HourComparator implements Comparator<Lesson> {
	private final int firstDayOfWeek;

	HourComparator(final TimetableDatabase database) {
		firstDayOfWeek = TimetableActivity.getFirstDayOfWeek(database.context, Calendar.getInstance());
	}

	@Override
	public int compare(final Lesson a, final Lesson b) {
		// Counts days from the first day of the week: with Monday first, Monday gives 0 and Sunday
		// gives (1 - 2 + 7) % 7 = 6.
		final int dayA = (a.weekday - firstDayOfWeek + 7) % 7;
		final int dayB = (b.weekday - firstDayOfWeek + 7) % 7;
		if (dayA != dayB) {
			return dayA < dayB ? -1 : 1;
		}
		return a.fromTime < b.fromTime ? -1 : (a.fromTime == b.fromTime ? 0 : 1);
	}
}
