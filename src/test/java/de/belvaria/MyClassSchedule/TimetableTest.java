/*
 * Builds one course with four lessons and three holidays, then checks which lessons
 * getHoursForDate and getHoursForWeek return. Results are compared as the lessons' room letters
 * joined in result order, so both membership and order are tested. setUp runs before every test
 * with Monday as the first weekday. Lessons differ in weekday, start, end and frequency, and one
 * of the holidays shifts two-weekly lessons.
 */
package de.belvaria.MyClassSchedule;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

/** Lessons of a day and of a week; dates are seconds at 00:00 GMT */
@RunWith(RobolectricTestRunner.class)
public class TimetableTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private TimetableDatabase db;
	private String course;

	/**
	 * clear() drops the time of day and other fields, so the result is 00:00 GMT; month is 1-based
	 * here and becomes Calendar's 0-based month.
	 */
	static Calendar day(int month, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calendar.clear();
		calendar.set(2026, month - 1, dayOfMonth);
		return calendar;
	}

	static long seconds(int month, int dayOfMonth) {
		// Epoch seconds: seconds(1, 5) is 20,458 days times 86400, which is 1,767,571,200.
		return day(month, dayOfMonth).getTimeInMillis() / 1000;
	}

	/**
	 * from and to are minutes after midnight (480 is 8:00), and every lesson lasts 45 minutes.
	 * Lessons stored with end 0 still show weeks after their start, so 0 acts as no end. Frequency
	 * 1 is weekly and 2 every second week.
	 */
	private void lesson(String room, String weekday, int from, long start, long end, int frequency) {
		ContentValues values = new ContentValues();
		values.put("room", room);
		values.put(weekday, 1);
		values.put("from_time", from);
		values.put("to_time", from + 45);
		values.put("start_date", start);
		values.put("end_date", end);
		values.put("frequency", frequency);
		db.addHour(course, values);
	}

	private void holiday(long start, long lastDay, boolean shift) {
		ContentValues values = new ContentValues();
		values.put("name", "holiday");
		values.put("start_date", start);
		// 86399 is one second short of a day, so the holiday ends at the last second of lastDay
		// and a one-day holiday covers exactly that day.
		values.put("end_date", lastDay + 86399);
		values.put("shift", shift);
		db.addHoliday(values);
	}

	private String rooms(Lesson[] lessons) {
		StringBuilder rooms = new StringBuilder();
		for (Lesson lesson : lessons)
			rooms.append(lesson.room);
		return rooms.toString();
	}

	private String onDay(int month, int dayOfMonth) {
		return rooms(db.getHoursForDate(day(month, dayOfMonth), app));
	}

	private String week(int month, int dayOfMonth) {
		return rooms(db.getHoursForWeek(day(month, dayOfMonth), app));
	}

	private void setPreference(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
	}

	@Before
	public void setUp() {
		db = TimetableActivity.getDatabase(app);
		db.addCourse();
		course = db.getAllCourses()[0].uuid;
		// "2" makes Monday the first day of the week and "1" Sunday, following Calendar's day
		// numbers.
		setPreference("firstWeekDayPreference", "2");
		// 2026-01-05 is a Monday
		lesson("A", "monday", 480, seconds(1, 5), 0, 1);
		// B falls on Wednesdays of even weeks counted from the week of Jan 5 (Jan 7, Jan 21 and so
		// on).
		lesson("B", "wednesday", 600, seconds(1, 5), 0, 2);
		// C holds only on Tuesdays from Jan 13 through Jan 20.
		lesson("C", "tuesday", 480, seconds(1, 13), seconds(1, 20), 1);
		lesson("D", "sunday", 480, seconds(1, 4), 0, 1);
		holiday(seconds(1, 19), seconds(1, 19), false);
		holiday(seconds(1, 21), seconds(1, 21), false);
		// Feb 2 to 8 is a whole week that shifts, so it is taken out of the two-weekly count.
		holiday(seconds(2, 2), seconds(2, 8), true);
	}

	@Test
	public void dayShowsWeeklyAndTwoWeeklyLessons() {
		assertEquals("A", onDay(1, 5));
		assertEquals("A", onDay(1, 12));
		assertEquals("B", onDay(1, 7));
		// Jan 14 is in week 1 from the start, which is an odd week, so B is off.
		assertEquals("", onDay(1, 14));
	}

	@Test
	public void dayKeepsToTheLessonsStartAndEndDate() {
		assertEquals("", onDay(1, 6));
		assertEquals("C", onDay(1, 13));
		// The end date is 00:00 of Jan 20, and the lesson still shows that day, so the end day is
		// inclusive.
		assertEquals("C", onDay(1, 20));
		assertEquals("", onDay(1, 27));
	}

	@Test
	public void holidaysHideTheirDaysAndAShiftingOneMovesTwoWeeklyLessons() {
		assertEquals("", onDay(1, 19));
		assertEquals("", onDay(2, 4));
		// The sixth week after the start is a two-weekly lesson's week once the holiday week is taken out
		assertEquals("B", onDay(2, 11));
		// Feb 18 is in week 6 from the start, which becomes week 5 once the holiday week is
		// dropped. That is odd, so B is off.
		assertEquals("", onDay(2, 18));
	}

	@Test
	public void weekLeavesOutBothHolidaysOfTheWeek() {
		// The holidays on Monday Jan 19 and Wednesday Jan 21 hide A and B, leaving C on Tuesday
		// and D on Sunday Jan 25.
		assertEquals("CD", week(1, 19));
	}

	@Test
	public void weekShowsOnlyTheVisibleDays() {
		// In the week of Jan 5, C has not started yet; D is the Sunday at the week's end, Jan 11.
		assertEquals("ABD", week(1, 5));
		// Days use Calendar numbers, so "2,3,4" keeps Monday to Wednesday and drops Sunday's D.
		setPreference("visibleDaysPreference", "2,3,4");
		assertEquals("AB", week(1, 5));
	}

	@Test
	public void weekStartsOnTheFirstDayOfWeek() {
		assertEquals("ACD", week(1, 12));
		setPreference("firstWeekDayPreference", "1");
		// With Sunday first, the week of Jan 11 runs Sunday to Saturday, so D comes before A and
		// C.
		assertEquals("DAC", week(1, 11));
	}
}
