/*
 * Holds one holiday read from a cursor and turns it back into content values. startDate is the
 * first day's 00:00 GMT in seconds, so a time t falls in the holiday when startDate <= t <=
 * endDate.
 */
package de.belvaria.MyClassSchedule;

import android.content.ContentValues;
import android.database.Cursor;

/** A row of the holidays table; end_date is the last second of the last day */
public final class Holiday extends Record {
	public String name;
	public long startDate;
	public long endDate;
	public boolean shift;

	public Holiday(final Cursor cursor) {
		super(cursor);
		name = getString(cursor, "name");
		startDate = getLong(cursor, "start_date");
		endDate = getLong(cursor, "end_date");
		shift = getBoolean(cursor, "shift");
	}

	@Override
	public ContentValues toContentValues() {
		final ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("start_date", startDate);
		values.put("end_date", endDate);
		values.put("shift", shift);
		return values;
	}
}
