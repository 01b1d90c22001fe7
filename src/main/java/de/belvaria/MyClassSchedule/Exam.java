/*
 * Holds one exam read from a cursor's current row and turns it back into content values for the
 * exams table, after Record reads its part.
 */
package de.belvaria.MyClassSchedule;

import android.content.ContentValues;
import android.database.Cursor;

/** A row of the exams table */
public final class Exam extends Record {
	public String name;
	public long dateTime;
	public String courseUuid;
	public float mark;
	public float weight;
	public boolean includeInAverage;
	public String room;
	public String text;

	public Exam(final Cursor cursor) {
		super(cursor);
		name = getString(cursor, "name");
		dateTime = getLong(cursor, "date_time");
		courseUuid = getString(cursor, "course_uuid");
		// The mark is a float; EditExam shows a mark of 0 or less as an empty field.
		mark = getFloat(cursor, "mark");
		weight = getFloat(cursor, "weight");
		includeInAverage = getBoolean(cursor, "include_in_average");
		room = getString(cursor, "room");
		text = getString(cursor, "text");
	}

	@Override
	public ContentValues toContentValues() {
		final ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("date_time", dateTime);
		values.put("course_uuid", courseUuid);
		values.put("mark", mark);
		values.put("weight", weight);
		values.put("include_in_average", includeInAverage);
		values.put("room", room);
		values.put("text", text);
		return values;
	}
}
