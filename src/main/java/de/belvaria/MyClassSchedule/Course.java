/*
 * Holds one course read from a cursor's current row and turns it back into content values for the
 * courses table. The constructor lets Record read its part first, then reads the course columns by
 * name.
 */
package de.belvaria.MyClassSchedule;

import android.content.ContentValues;
import android.database.Cursor;

/** A row of the courses table */
public final class Course extends Record {
	public String name;
	public int color;
	public int colorPosition;
	public float colorSaturation;

	public Course(final Cursor cursor) {
		super(cursor);
		name = getString(cursor, "name");
		color = (int) getLong(cursor, "color");
		colorPosition = (int) getLong(cursor, "color_position");
		colorSaturation = getFloat(cursor, "color_saturation");
	}

	@Override
	public ContentValues toContentValues() {
		final ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("color", color);
		values.put("color_position", colorPosition);
		values.put("color_saturation", colorSaturation);
		return values;
	}
}
