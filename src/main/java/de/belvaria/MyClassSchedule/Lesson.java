/*
 * Holds one lesson row read from a cursor and writes it back as content values. The seven weekday
 * flags say which days the lesson recurs on, and isOnWeekday maps a Calendar day constant to them.
 * weekday is not a column: queries fill it in, and HourComparator sorts by it and then by
 * fromTime.
 */
package de.belvaria.MyClassSchedule;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Calendar;

/** A row of the hours table: a lesson of a course on one or more weekdays */
public final class Lesson extends Record {
	public String courseUuid;
	public long fromTime;
	public long toTime;
	public String room;
	public long startDate;
	public long endDate;
	public int frequency;
	public boolean monday;
	public boolean tuesday;
	public boolean wednesday;
	public boolean thursday;
	public boolean friday;
	public boolean saturday;
	public boolean sunday;
	public int lessonType;
	public String teacherUuid;

	/** The Calendar day a query placed this lesson on */
	public int weekday;

	/**
	 * Reads each column by name from the cursor's current row, after Record has read its part.
	 */
	public Lesson(final Cursor cursor) {
		super(cursor);
		courseUuid = getString(cursor, "course_uuid");
		fromTime = getLong(cursor, "from_time");
		toTime = getLong(cursor, "to_time");
		room = getString(cursor, "room");
		startDate = getLong(cursor, "start_date");
		endDate = getLong(cursor, "end_date");
		// Frequency and lesson type are read as long and narrowed to int.
		frequency = (int) getLong(cursor, "frequency");
		monday = getBoolean(cursor, "monday");
		tuesday = getBoolean(cursor, "tuesday");
		wednesday = getBoolean(cursor, "wednesday");
		thursday = getBoolean(cursor, "thursday");
		friday = getBoolean(cursor, "friday");
		saturday = getBoolean(cursor, "saturday");
		sunday = getBoolean(cursor, "sunday");
		lessonType = (int) getLong(cursor, "lesson_type");
		teacherUuid = getString(cursor, "teacher_uuid");
	}

	public boolean isOnWeekday(final int calendarDay) {
		// Takes Calendar.SUNDAY to Calendar.SATURDAY; any other number gives false.
		switch (calendarDay) {
			case Calendar.MONDAY: return monday;
			case Calendar.TUESDAY: return tuesday;
			case Calendar.WEDNESDAY: return wednesday;
			case Calendar.THURSDAY: return thursday;
			case Calendar.FRIDAY: return friday;
			case Calendar.SATURDAY: return saturday;
			case Calendar.SUNDAY: return sunday;
			default: return false;
		}
	}

	/** Minutes since midnight, wrapped to one day */
	public static int toTimeOfDay(final long minutes) {
		// The double modulo keeps the result in 0 to 1439 for negative input too: 1500 gives 60,
		// and -30 gives 1410.
		return (int) (((minutes % 1440) + 1440) % 1440);
	}

	@Override
	public ContentValues toContentValues() {
		final ContentValues values = new ContentValues();
		values.put("course_uuid", courseUuid);
		values.put("from_time", fromTime);
		values.put("to_time", toTime);
		values.put("room", room);
		values.put("start_date", startDate);
		values.put("end_date", endDate);
		values.put("frequency", frequency);
		values.put("monday", monday);
		values.put("tuesday", tuesday);
		values.put("wednesday", wednesday);
		values.put("thursday", thursday);
		values.put("friday", friday);
		values.put("saturday", saturday);
		values.put("sunday", sunday);
		values.put("lesson_type", lessonType);
		values.put("teacher_uuid", teacherUuid);
		return values;
	}
}
