/*
 * A row of the tasks table, tied to its course by the course's uuid rather than its id. The row
 * maps columns to fields from a cursor and back, and Record adds the bookkeeping columns for sync.
 */
package de.belvaria.MyClassSchedule;

import android.content.ContentValues;
import android.database.Cursor;

/** A row of the tasks table */
public final class Task extends Record {
	public String courseUuid;
	public long dateTime;
	public String text;
	public boolean done;

	public Task(final Cursor cursor) {
		super(cursor);
		courseUuid = getString(cursor, "course_uuid");
		dateTime = getLong(cursor, "date_time");
		text = getString(cursor, "text");
		// Read through getBoolean, so any positive stored value counts as done.
		done = getBoolean(cursor, "done");
	}

	@Override
	public ContentValues toContentValues() {
		final ContentValues values = new ContentValues();
		values.put("course_uuid", courseUuid);
		values.put("date_time", dateTime);
		values.put("text", text);
		values.put("done", done);
		return values;
	}
}
