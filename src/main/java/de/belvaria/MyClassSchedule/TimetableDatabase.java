/*
 * Keeps the timetable's courses, lessons (table "hours"), exams, tasks, holidays, notifications
 * and teachers in a local SQLite database and exchanges changed rows with a sync service. Deletes
 * are soft: markDeleted sets is_deleted and updated_at rather than removing rows, and the app's
 * read queries filter on is_deleted = 0. Inserts stamp a uuid and timestamps through
 * stampNewRecord, updates stamp updated_at through stampUpdate, and record updates and soft
 * deletes then call requestSync to ask the platform for a sync. getChangesSince collects rows
 * whose updated_at is newer than the last sync, and applySync writes incoming items back in one
 * transaction. onCreate builds the current schema and onUpgrade replays every migration step
 * between the stored version and the new one.
 */
package de.belvaria.MyClassSchedule;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncStats;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.preference.PreferenceManager;

import de.belvaria.MyClassSchedule.sync.RegisterActivity;
import de.belvaria.sync.api.model.SyncData;
import de.belvaria.sync.api.model.SyncItem;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Database layer for storing program data locally.
 */
public final class TimetableDatabase extends SQLiteOpenHelper {
	/**
	 * Used for system services (accounts, notifications), for resources during migration and for
	 * the cache key lookup; methods that need preferences take their own Context.
	 */
	Context context;

	/**
	 * Tables that are synced, cleared and mass-stamped. Order matters: getChangesSince pairs index
	 * i here with SYNC_CLASSES[i]. syncsettings and cache are not listed, so they are never
	 * cleared by clearAllTables and never sent in a sync.
	 */
	private static final String[] TABLES = {
			"courses", "hours", "exams", "tasks", "holidays", "notifications", "teachers"
	};
	/**
	 * Parallel to TABLES: each class must offer a public constructor taking a Cursor and must be a
	 * SyncRecord, because getChangesSince builds them by reflection.
	 */
	private static final Class<?>[] SYNC_CLASSES = {
			Course.class, Lesson.class, Exam.class, Task.class, Holiday.class, Notification.class, Teacher.class
	};
	/**
	 * Columns dropped from outgoing sync data: the device-local row id and the local change stamp.
	 */
	private static final Set<String> IGNORED_SYNC_COLUMNS = new HashSet<String>(Arrays.asList("_id", "updated_at"));

	/**
	 * Schema version 22; raising it makes SQLiteOpenHelper run onUpgrade with the stored version
	 * as oldVersion.
	 */
	TimetableDatabase(final Context context) {
		super(context, "TimetableDatabase", null, 22);
		this.context = context;
	}

	/**
	 * Inserts a course with no fields of its own; stampNewRecord still gives it a uuid and both
	 * timestamps.
	 */
	public long addCourse() {
		return addCourse(new ContentValues());
	}

	/*
	 * Careful, the caller needs to compose the correct ContentValues
	 */
	public long addCourse(final ContentValues data) {
		// The passed ContentValues is changed in place: a uuid is added if absent and
		// created_at/updated_at are overwritten. No sync is requested on insert; the row is picked
		// up later through its updated_at.
		final SQLiteDatabase db = getWritableDatabase();
		stampNewRecord(data);
		return db.insert("courses", "name", data); // Returns id of new entry or -1 on error
	}

	/**
	 * Writes every field from toContentValues back to the row with the course's local _id, with a
	 * fresh updated_at so getChangesSince sends it.
	 */
	public void updateCourse(final Course course) {
		final SQLiteDatabase db = getWritableDatabase();
		final ContentValues data = course.toContentValues();
		stampUpdate(data);
		db.update("courses", data, "_id = ?", new String[]{course.id + ""});
		requestSync(context);
	}

	/**
	 * Matches by sync uuid instead of local id and reads the first matching non-deleted row; the
	 * cursor is closed before the Course is returned.
	 */
	public Course getCourseByUuid(final String uuid) {
		final SQLiteDatabase db = getWritableDatabase();
		final Cursor cursor = db.query("courses", null, "uuid = ? AND is_deleted = 0", new String[]{uuid},
		                               null, null, null);
		cursor.moveToFirst();
		final Course course = new Course(cursor);
		cursor.close();
		return course;
	}

	public Course getCourse(final long courseId) {
		final SQLiteDatabase db = getWritableDatabase();
		final Cursor cursor = db.query("courses", null, "_id = ? AND is_deleted = 0",
		                               new String[]{courseId + ""}, null, null, null);
		cursor.moveToFirst();
		final Course course = new Course(cursor);
		cursor.close();
		return course;
	}

	/**
	 * Substring match: the text is wrapped in % so typing "ab" matches "xaby". A name exactly
	 * equal to the typed text is left out, and grouping by name folds duplicate names into one
	 * row. The cursor is returned open and positioned on the first row; the caller must close it.
	 */
	public Cursor searchTeachers(final CharSequence str) {
		final SQLiteDatabase db = getWritableDatabase();
		final Cursor cursor = db.query("teachers", new String[]{"_id", "uuid", "name"},
									   "name LIKE ? AND name != ? AND is_deleted = 0",
									   new String[]{"%" + str + "%", str + ""}, "name", null, null);
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * Returned open and positioned on the first row; the caller owns and must close it.
	 */
	public Cursor getTeacherCursor() {
		final SQLiteDatabase db = getWritableDatabase();
		final Cursor cursor = db.query("teachers", null, "is_deleted = 0", null, null, null, "name ASC");
		cursor.moveToFirst();
		return cursor;
	}

	public Cursor getCourseCursor() {
		final SQLiteDatabase db = getWritableDatabase();
		final Cursor cursor = db.query("courses", null, "is_deleted = 0", null, null, null, "name ASC");
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * The array is sized from the row count and filled by cursor position, so it keeps the name
	 * ASC order of getCourseCursor; with no courses it is empty.
	 */
	public Course[] getAllCourses() {
		final Cursor cursor = getCourseCursor();

		final Course[] courses = new Course[cursor.getCount()];
		while (!cursor.isAfterLast()) {
			final Course course = new Course(cursor);
			courses[cursor.getPosition()] = course;
			cursor.moveToNext();
		}
		cursor.close();
		return courses;
	}

	/**
	 * Counts only non-deleted courses; COUNT(*) always yields one row, so moveToFirst never leaves
	 * the cursor empty.
	 */
	public int countCourses() {
		final SQLiteDatabase db = getWritableDatabase();
		final Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM courses WHERE is_deleted = 0", null);
		cursor.moveToFirst();
		final int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/*
	 * Delete all exams and tasks for that course, too
	 */
	public void deleteCourse(final String courseUuid) {
		// The transaction makes the soft deletes of the course, its lessons, its exams and tasks
		// and their notifications commit or roll back together. Notifications are removed before
		// exams and tasks are marked, because getExams and getTaskCursor filter on is_deleted = 0
		// and would find nothing afterwards.
		final SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			markDeleted("courses", "uuid = ?", new String[]{courseUuid});

			markDeleted("hours", "course_uuid = ?", new String[]{courseUuid});

			// Type 0 marks exam notifications, the same code deleteExamByUuid and isMostlyNotified
			// use for exams.
			final Exam[] exams = getExams(courseUuid);
			for (final Exam exam : exams) {
				deleteNotificationsFor(0, exam.uuid);
			}

			// Tasks are copied into an array and the cursor closed before deleteNotificationsFor
			// starts writing; type 1 marks task notifications.
			final Cursor taskCursor = getTaskCursor(courseUuid);
			final Task[] tasks = new Task[taskCursor.getCount()];
			while (!taskCursor.isAfterLast()) {
				final Task task = new Task(taskCursor);
				tasks[taskCursor.getPosition()] = task;
				taskCursor.moveToNext();
			}
			taskCursor.close();
			for (final Task task : tasks) {
				deleteNotificationsFor(1, task.uuid);
			}

			markDeleted("exams", "course_uuid = ?", new String[]{courseUuid});
			markDeleted("tasks", "course_uuid = ?", new String[]{courseUuid});

			requestSync(context);

			// Only reached if nothing above threw; otherwise endTransaction rolls back every soft
			// delete made here.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Inserts an empty lesson tied to the course; the one-argument form only supplies empty
	 * values.
	 */
	public long addHour(final String courseUuid) {
		return addHour(courseUuid, new ContentValues());
	}

	public long addHour(final String courseUuid, final ContentValues data) {
		final SQLiteDatabase db = getWritableDatabase();
		// course_uuid is put after the caller's values, so it overrides any course_uuid already in
		// data.
		data.put("course_uuid", courseUuid);
		stampNewRecord(data);
		return db.insert("hours", null, data);
	}

	/**
	 * Only the columns present in data are changed, so callers may pass a partial set; updated_at
	 * is added before the write.
	 */
	public void updateHour(final Lesson lesson, final ContentValues data) {
		final SQLiteDatabase db = getWritableDatabase();
		stampUpdate(data);
		db.update("hours", data, "_id = ?", new String[]{lesson.id + ""});
		requestSync(context);
	}

	public void updateHour(final Lesson lesson) {
		updateHour(lesson, lesson.toContentValues());
	}

	/**
	 * Returns null unless exactly one non-deleted row has this id, so a deleted lesson reads as
	 * missing.
	 */
	public Lesson getHour(final long hourId) {
		final SQLiteDatabase db = getWritableDatabase();
		final Cursor cursor = db.query("hours", null, "_id = ? AND is_deleted = 0",
		                               new String[]{hourId + ""}, null, null, null);
		cursor.moveToFirst();
		if (cursor.getCount() == 1) {
			final Lesson lesson = new Lesson(cursor);
			cursor.close();
			return lesson;
		} else {
			cursor.close();
			return null;
		}
	}

	public Cursor getHourCursor(final String courseUuid) {
		final SQLiteDatabase db = getWritableDatabase();
		// Sort key: each weekday flag is weighted 1 (Monday) to 7 (Sunday), summed, multiplied by
		// 2000 and the start minute is added. A Tuesday lesson at 480 gets 4480 and a Monday
		// lesson at 900 gets 2900, so Monday comes first. 2000 exceeds the 1440 minutes of a day,
		// so times never spill into the next weekday; a lesson on Monday and Wednesday weighs 4,
		// like Thursday.
		final Cursor cursor = db.query("hours", null, "course_uuid = ? AND is_deleted = 0",
									   new String[]{courseUuid}, null, null,
									   "(monday+tuesday*2+wednesday*3+thursday*4+friday*5+saturday*6+sunday*7)*2000+from_time ASC");
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * Same substring-but-not-exact rule as searchTeachers, grouped by room so each room name
	 * appears once; the caller closes the cursor.
	 */
	public Cursor searchRooms(String value) {
		final SQLiteDatabase db = getWritableDatabase();
		final Cursor cursor = db.query("hours", new String[]{"_id", "room"},
									   "room LIKE ? AND room != ? AND is_deleted = 0",
									   new String[]{"%" + value + "%", value}, "room", null, null);
		cursor.moveToFirst();
		return cursor;
	}

	public int getAverageHourDuration() {
		final SQLiteDatabase db = getWritableDatabase();
		// from_time and to_time hold minutes since midnight, so the AVG is a length in minutes;
		// getInt drops the fraction, e.g. 45 and 90 average 67.5 and return 67.
		final Cursor cursor = db.query("hours", new String[]{"AVG(to_time - from_time)"}, "is_deleted = 0",
									   null, null, null, null);
		cursor.moveToFirst();
		final int minutes = cursor.getInt(0);
		cursor.close();
		return minutes;
	}

	public int getMostCommonHourLength() {
		final SQLiteDatabase db = getWritableDatabase();
		// Groups lessons by length and sorts by frequency, breaking ties toward the longer length:
		// lengths 45, 45, 90, 90, 60 tie at two each, and 90 wins.
		final Cursor cursor = db.query("hours", new String[]{"(to_time - from_time) AS length_time", "COUNT(*) AS count_time"},
		                               "is_deleted = 0", null, "length_time", null, "count_time DESC, length_time DESC");
		cursor.moveToFirst();
		int bestDuration = 60; // Default, if there is no lesson
		if (cursor.getCount() > 0) {
			bestDuration = cursor.getInt(0);
		}
		cursor.close();
		return bestDuration;
	}

	public int getFirstStartHour(final int hour, final int ignoreHourId) {
		final SQLiteDatabase db = getWritableDatabase();
		// Selects lessons whose start falls inside the given clock hour, e.g. hour 8 covers
		// from_time 480 to 539. The lesson being edited is excluded by id, so it does not match
		// itself.
		final Cursor cursor = db.query("hours", new String[]{"from_time"},
									   "_id != ? AND is_deleted = 0 AND CAST(from_time / 60 AS INTEGER) = ?",
									   new String[]{ignoreHourId + "", hour + ""},
									   null, null, "from_time ASC", "1");
		cursor.moveToFirst();
		// With no lesson in that hour the result is 0; otherwise the earliest start goes through
		// Lesson.toTimeOfDay.
		int firstHourTime = 0;
		if (cursor.getCount() > 0) {
			firstHourTime = Lesson.toTimeOfDay(cursor.getLong(0));
		}
		cursor.close();
		return firstHourTime;
	}

	public int getLastEndHour(final int hour, final int ignoreHourId) {
		final SQLiteDatabase db = getWritableDatabase();
		// Mirrors getFirstStartHour for end times: the latest to_time inside the hour, excluding
		// the lesson being edited.
		final Cursor cursor = db.query("hours", new String[]{"to_time"},
									   "_id != ? AND is_deleted = 0 AND CAST(to_time / 60 AS INTEGER) = ?",
									   new String[]{ignoreHourId + "", hour + ""},
									   null, null, "to_time DESC", "1");
		cursor.moveToFirst();
		int lastHourTime = 0;
		if (cursor.getCount() > 0) {
			lastHourTime = Lesson.toTimeOfDay(cursor.getLong(0));
		}
		cursor.close();
		return lastHourTime;
	}

	public int getFirstStartTime(final int ignoreHourId) {
		final SQLiteDatabase db = getWritableDatabase();
		final Cursor cursor = db.query("hours", new String[]{"from_time"}, "_id != ? AND is_deleted = 0", new String[]{ignoreHourId + ""}, null, null, "from_time ASC", "1");
		cursor.moveToFirst();
		// Default when no other lesson exists: 360 minutes, which is 6:00.
		int firstHourTime = 360;
		if (cursor.getCount() > 0) {
			firstHourTime = cursor.getInt(0);
		}
		cursor.close();
		return firstHourTime;
	}

	public long getLastEndDate() {
		final SQLiteDatabase db = getWritableDatabase();
		// Picks the end_date of the most recently inserted lesson that has one (highest _id), not
		// the latest end date; 0 means no end and is excluded.
		final Cursor cursor = db.query("hours", new String[]{"end_date"}, "end_date > 0 AND is_deleted = 0", null, null, null, "_id DESC", "1");
		cursor.moveToFirst();
		// With no such lesson the current time in seconds is used.
		final long defaultEndDate = Calendar.getInstance().getTimeInMillis() / 1000;
		long lastEndDate = defaultEndDate;
		if (cursor.getCount() > 0) {
			lastEndDate = cursor.getInt(0);
		}
		cursor.close();
		return lastEndDate;
	}

	public int countHours() {
		final SQLiteDatabase db = getWritableDatabase();
		final Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM hours WHERE is_deleted = 0", null);
		cursor.moveToFirst();
		final int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/**
	 * Returns no lessons at all when the date lies inside a holiday.
	 */
	public Lesson[] getHoursForDate(final Calendar calendar, final Context context) {
		final Holiday holidayOn = getHolidayOn(calendar);
		if (holidayOn == null) {
			final Calendar startCal = (Calendar) calendar.clone();
			final int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

			final int firstDayOfWeek = TimetableActivity.getFirstDayOfWeek(context, startCal);
			// Steps back one day at a time to the user's first weekday, so the window below is the
			// whole week containing the date.
			while (startCal.get(Calendar.DAY_OF_WEEK) != firstDayOfWeek) {
				startCal.add(Calendar.DATE, -1);
			}
			// The week boundaries are midnight GMT in epoch seconds: start at the first day's
			// 00:00, end 7 days later minus 1 ms, i.e. start + 604799 after truncating to seconds.
			startCal.setTimeZone(TimeZone.getTimeZone("GMT"));
			startCal.set(Calendar.HOUR_OF_DAY, 0);
			startCal.set(Calendar.MINUTE, 0);
			startCal.set(Calendar.SECOND, 0);
			startCal.set(Calendar.MILLISECOND, 0);
			final int startOfWeek = (int) (startCal.getTimeInMillis() / 1000);
			final String startOfWeekString = startOfWeek + "";
			startCal.add(Calendar.DAY_OF_YEAR, 7);
			startCal.add(Calendar.MILLISECOND, -1);
			final int endOfWeek = (int) (startCal.getTimeInMillis() / 1000);
			final String endOfWeekString = endOfWeek + "";

			final SQLiteDatabase db = getWritableDatabase();
			// A repeating lesson (frequency > 0) shows when the whole weeks from its start to the
			// week end, minus shifted holiday weeks, are divisible by frequency. With frequency 2
			// and 15 days elapsed: 15/7 = 2, 2 % 2 = 0, shown; one shifted week gives 1, hidden. A
			// frequency 0 lesson shows only within 7 days of its start.
			final Cursor cursor = db.query("hours", null, "start_date <= ? AND is_deleted = 0 AND (end_date = 0 OR end_date >= ?) AND " + WeekdayColumns.getColumnName(dayOfWeek) + " = 1 AND ((frequency > 0 AND (CAST(((? - start_date) / (60 * 60 * 24 * 7)) AS INTEGER) - ?) % frequency = 0) OR (frequency = 0 AND ? - start_date < 60 * 60 * 24 * 7))", new String[]{endOfWeekString, startOfWeekString, endOfWeekString, getShiftWeeks(endOfWeekString) + "", endOfWeekString}, null, null, "from_time ASC");

			cursor.moveToFirst();
			final LinkedList<Lesson> hours = new LinkedList<Lesson>();
			while (!cursor.isAfterLast()) {
				final Lesson lesson = new Lesson(cursor);
				// Every returned lesson is set to the requested weekday, even if it is flagged for
				// several days.
				lesson.weekday = calendar.get(Calendar.DAY_OF_WEEK);
				// (weekday - firstDayOfWeek + 7) % 7 is the day's index in the week. With Monday
				// first and Wednesday asked, the index is 2, so 5 days are taken off the week end,
				// and the + 1 lands exactly on Wednesday 00:00.
				final int weeksOffset = (7 - ((lesson.weekday - firstDayOfWeek + 7) % 7)) * 24 * 60 * 60;
				final int currentHourDate = endOfWeek - weeksOffset + 1;
				// The query only checks start and end dates against the whole week; this narrows
				// it to the day, so a lesson starting Thursday is dropped on that week's
				// Wednesday.
				if (currentHourDate >= lesson.startDate && (lesson.endDate == 0 || currentHourDate <= lesson.endDate)) {
					hours.add(lesson);
				}
				cursor.moveToNext();
			}
			cursor.close();
			return hours.toArray(new Lesson[hours.size()]);
		} else {
			return new Lesson[0];
		}
	}

	/*
	 * Return sum of shifting holiday weeks up till given date
	 */
	private int getShiftWeeks(final String date) {
		int shift = 0;
		final SQLiteDatabase db = getWritableDatabase();
		final Cursor cursor = db.query("holidays", new String[]{"CAST(((end_date + 1 - start_date) / (7 * 24 * 60 * 60)) AS INTEGER) AS duration, end_date"}, "is_deleted = 0 AND shift = 1 AND end_date <= ? AND duration > 0", new String[]{date}, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Column 0 is the computed duration alias.
			shift += cursor.getInt(0); // "duration"
			cursor.moveToNext();
		}
		cursor.close();
		return shift;
	}

	/*
	 * Run a query to get hours for given weekdays and current frequency or current odd/even week.
	 */
	private Cursor queryHoursForDays(final String startOfWeekString, final String endOfWeekString, final int[] days) {
		final SQLiteDatabase db = getWritableDatabase();

		// Joins one "column = 1" test per requested day with OR, so a lesson matches if it is
		// flagged for any visible day; the frequency and shift rule is the same as in
		// getHoursForDate.
		final StringBuilder dayQuery = new StringBuilder("(");
		for (final int day : days) {
			if (dayQuery.length() > 1) {
				dayQuery.append(" OR ");
			}
			dayQuery.append(WeekdayColumns.getColumnName(day)).append(" = 1");
		}
		dayQuery.append(")");

		final Cursor cursor = db.query("hours", null, "is_deleted = 0 AND start_date <= ? AND (end_date = 0 OR end_date >= ?) AND " + dayQuery.toString() + " AND ((frequency > 0 AND (CAST(((? - start_date) / (60 * 60 * 24 * 7)) AS INTEGER) - ?) % frequency = 0) OR (frequency = 0 AND ? - start_date < 60 * 60 * 24 * 7))", new String[]{endOfWeekString, startOfWeekString, endOfWeekString, getShiftWeeks(endOfWeekString) + "", endOfWeekString}, null, null, "from_time ASC");
		cursor.moveToFirst();
		return cursor;
	}

	public Lesson[] getHoursForWeek(final Calendar calendar, final Context context) {
		// The given calendar is taken as the first day of the week; unlike getHoursForDate it is
		// not moved back to the week start.
		final Calendar startCal = (Calendar) calendar.clone();
		startCal.setTimeZone(TimeZone.getTimeZone("GMT"));
		startCal.set(Calendar.HOUR_OF_DAY, 0);
		startCal.set(Calendar.MINUTE, 0);
		startCal.set(Calendar.SECOND, 0);
		startCal.set(Calendar.MILLISECOND, 0);
		final int startOfWeek = (int) (startCal.getTimeInMillis() / 1000);
		final String startOfWeekString = startOfWeek + "";
		startCal.add(Calendar.DAY_OF_YEAR, 7);
		startCal.add(Calendar.MILLISECOND, -1);
		final int endOfWeek = (int) (startCal.getTimeInMillis() / 1000);
		final String endOfWeekString = endOfWeek + "";

		final int firstDayOfWeek = TimetableActivity.getFirstDayOfWeek(context, calendar);

		// Get all visible weekdays from preferences
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Falls back to WeekdayCheckboxListPreference.ALL_DAYS when the user never chose visible
		// days.
		final String visibleDays = preferences.getString("visibleDaysPreference", WeekdayCheckboxListPreference.ALL_DAYS);
		final int[] days = WeekdayCheckboxListPreference.getDays(WeekdayCheckboxListPreference.parseValue(visibleDays));

		// Holidays overlapping the week are loaded once and checked per day below, so a holiday
		// removes only the days it covers rather than the whole week.
		final Holiday[] holidays = getHolidaysInRange(startOfWeekString, endOfWeekString);

		final Cursor cursor = queryHoursForDays(startOfWeekString, endOfWeekString, days);

		final LinkedList<Lesson> dayHours = new LinkedList<Lesson>();
		while (!cursor.isAfterLast()) {
			final Lesson lesson = new Lesson(cursor);

			// One lesson row can yield several entries, one per visible day it is flagged for;
			// each entry is a new Lesson read from the same row so each can carry its own weekday.
			for (final int day : days) {
				if (!lesson.isOnWeekday(day)) {
					continue;
				}

				// Same day-offset arithmetic as getHoursForDate: end of week minus the days after
				// this weekday, plus one second, gives that day's 00:00 GMT.
				final int weeksOffset = (7 - (((day - firstDayOfWeek) + 7) % 7)) * 24 * 60 * 60;
				final int currentHourDate = endOfWeek - weeksOffset + 1;
				boolean holiday = false;
				for (final Holiday eachHoliday : holidays) {
					// Both holiday bounds are inclusive.
					if (currentHourDate >= eachHoliday.startDate && currentHourDate <= eachHoliday.endDate) {
						holiday = true;
						break;
					}
				}
				if (!holiday && currentHourDate >= lesson.startDate && (lesson.endDate == 0 || currentHourDate <= lesson.endDate)) {
					final Lesson entry = new Lesson(cursor);
					entry.weekday = day;
					dayHours.add(entry);
				}
			}
			cursor.moveToNext();
		}
		cursor.close();

		// The combined entries of all days are ordered by HourComparator, which is handed this
		// database.
		Collections.sort(dayHours, new HourComparator(this));

		return dayHours.toArray(new Lesson[dayHours.size()]);
	}

	/**
	 * Soft delete by local id; markDeleted stamps updated_at and requests a sync.
	 */
	public void deleteHour(final long hourId) {
		markDeleted("hours", "_id = ?", new String[]{hourId + ""});
	}

	public void deleteHourByUuid(final String uuid) {
		markDeleted("hours", "uuid = ?", new String[]{uuid});
	}

	public long addExam(final String courseUuid) {
		return addExam(courseUuid, new ContentValues());
	}

	/**
	 * Same contract as addHour: course_uuid overrides data, uuid and timestamps are stamped, and
	 * no sync is requested.
	 */
	public long addExam(final String courseUuid, final ContentValues data) {
		final SQLiteDatabase db = getWritableDatabase();
		data.put("course_uuid", courseUuid);
		stampNewRecord(data);
		return db.insert("exams", null, data);
	}

	/**
	 * Full write of the exam's fields by local id with a fresh updated_at, followed by a sync
	 * request.
	 */
	public void updateExam(final Exam exam) {
		final SQLiteDatabase db = getWritableDatabase();
		final ContentValues data = exam.toContentValues();
		stampUpdate(data);
		db.update("exams", data, "_id = ?", new String[]{exam.id + ""});
		requestSync(context);
	}

	/**
	 * Null unless exactly one non-deleted exam has this id.
	 */
	public Exam getExam(final long examId) {
		final SQLiteDatabase db = getWritableDatabase();
		final Cursor cursor = db.query("exams", null, "_id = ? AND is_deleted = 0", new String[]{examId + ""}, null, null, null);
		cursor.moveToFirst();
		if (cursor.getCount() == 1) {
			final Exam exam = new Exam(cursor);
			cursor.close();
			return exam;
		} else {
			cursor.close();
			return null;
		}
	}

	/**
	 * Null unless exactly one non-deleted exam has this uuid.
	 */
	public Exam getExamByUuid(final String uuid) {
		final SQLiteDatabase db = getWritableDatabase();
		final Cursor cursor = db.query("exams", null, "uuid = ? AND is_deleted = 0", new String[]{uuid}, null, null, null);
		cursor.moveToFirst();
		if (cursor.getCount() == 1) {
			final Exam exam = new Exam(cursor);
			cursor.close();
			return exam;
		} else {
			cursor.close();
			return null;
		}
	}

	/*
	 * Returns linked list of all exams occurring from start of given day till day + days
	 */
	public LinkedList<Exam> getExamsInRange(final Calendar calendar, final int days) {
		final SQLiteDatabase db = getWritableDatabase();

		// The window runs from 00:00 GMT of the given day to `days` days later minus 1 ms, both
		// ends inclusive. days = 1 covers that one day; days = 0 puts the end one second before
		// the start, so nothing matches.
		final Calendar startCal = (Calendar) calendar.clone();
		startCal.setTimeZone(TimeZone.getTimeZone("GMT"));
		startCal.set(Calendar.HOUR_OF_DAY, 0);
		startCal.set(Calendar.MINUTE, 0);
		startCal.set(Calendar.SECOND, 0);
		startCal.set(Calendar.MILLISECOND, 0);
		final int startOfDay = (int) (startCal.getTimeInMillis() / 1000);
		final String startOfDayString = startOfDay + "";
		startCal.add(Calendar.DAY_OF_YEAR, days);
		startCal.add(Calendar.MILLISECOND, -1);
		final int endOfDay = (int) (startCal.getTimeInMillis() / 1000);
		final String endOfDayString = endOfDay + "";

		final Cursor cursor = db.query("exams", null, "is_deleted = 0 AND date_time >= ? AND date_time <= ?", new String[]{startOfDayString, endOfDayString}, null, null, "date_time ASC");

		cursor.moveToFirst();
		final LinkedList<Exam> exams = new LinkedList<Exam>();
		while (!cursor.isAfterLast()) {
			exams.add(new Exam(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return exams;
	}

	/*
	 * Return next exam coming up after given date
	 */
	public Exam getNextExam(final Calendar calendar) {
		final SQLiteDatabase db = getWritableDatabase();
		// Compares against the exact instant, not the start of the day, so an exam earlier today
		// is skipped; the comparison is strict.
		final Cursor cursor = db.query("exams", null, "date_time > ? AND is_deleted = 0", new String[]{calendar.getTimeInMillis() / 1000 + ""}, null, null, "date_time ASC", "1");
		cursor.moveToFirst();
		if (cursor.getCount() == 1) {
			final Exam exam = new Exam(cursor);
			cursor.close();
			return exam;
		} else {
			cursor.close();
			return null;
		}
	}

	/*
	 * Return first exam from the start of given day on
	 */
	public Exam getFirstExamFrom(final Calendar calendar) {
		final SQLiteDatabase db = getWritableDatabase();

		final Calendar startCal = (Calendar) calendar.clone();
		startCal.setTimeZone(TimeZone.getTimeZone("GMT"));
		startCal.set(Calendar.HOUR_OF_DAY, 0);
		startCal.set(Calendar.MINUTE, 0);
		startCal.set(Calendar.SECOND, 0);
		startCal.set(Calendar.MILLISECOND, 0);
		final int startOfDay = (int) (startCal.getTimeInMillis() / 1000);
		final String startOfDayString = startOfDay + "";

		// Unlike getNextExam, any exam from 00:00 GMT of the day on counts, including ones already
		// past today; null when there is none.
		final Cursor cursor = db.query("exams", null, "date_time >= ? AND is_deleted = 0", new String[]{startOfDayString}, null, null, "date_time ASC", "1");
		cursor.moveToFirst();
		Exam exam = null;
		if (!cursor.isAfterLast()) {
			exam = new Exam(cursor);
		}
		cursor.close();
		return exam;
	}

	public Cursor getExamCursor(final String courseUuid) {
		// now is written into the ORDER BY as a literal. Upcoming exams sort by their own
		// date_time and past ones by 10000000000, which lies beyond any current date in seconds,
		// so past ones follow; the second key puts past ones newest first. With now = 1000, dates
		// 1500, 1200, 900, 500 come as 1200, 1500, 900, 500.
		final long now = System.currentTimeMillis() / 1000;
		final SQLiteDatabase db = getWritableDatabase();
		final Cursor cursor = db.query("exams", null, "course_uuid = ? AND is_deleted = 0", new String[]{courseUuid}, null, null, "CASE WHEN date_time >= " + now + " THEN date_time ELSE 10000000000 END ASC, date_time DESC");
		cursor.moveToFirst();
		return cursor;
	}

	/*
	 * Get all exams belonging to a course
	 * Upcoming exams first, followed by past exams with the newest on top
	 */
	public Exam[] getExams(final String courseUuid) {
		final Cursor cursor = getExamCursor(courseUuid);
		// Filled by cursor position, keeping the upcoming-then-past order of getExamCursor.
		final Exam[] exams = new Exam[cursor.getCount()];
		while (!cursor.isAfterLast()) {
			final Exam exam = new Exam(cursor);
			exams[cursor.getPosition()] = exam;
			cursor.moveToNext();
		}
		cursor.close();
		return exams;
	}

	public void deleteExamByUuid(final String examUuid) {
		final SQLiteDatabase db = getWritableDatabase();
		// The exam and its type 0 notifications are soft-deleted together or not at all.
		db.beginTransaction();
		try {
			markDeleted("exams", "uuid = ?", new String[]{examUuid});
			deleteNotificationsFor(0, examUuid);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public long addTask(final String courseUuid) {
		return addTask(courseUuid, new ContentValues());
	}

	/**
	 * Same contract as addExam, writing to the tasks table.
	 */
	public long addTask(final String courseUuid, final ContentValues data) {
		final SQLiteDatabase db = getWritableDatabase();
		data.put("course_uuid", courseUuid);
		stampNewRecord(data);
		return db.insert("tasks", null, data);
	}

	/**
	 * Full write by local id with a fresh updated_at and a sync request.
	 */
	public void updateTask(final Task task) {
		final SQLiteDatabase db = getWritableDatabase();
		final ContentValues data = task.toContentValues();
		stampUpdate(data);
		db.update("tasks", data, "_id = ?", new String[]{task.id + ""});
		requestSync(context);
	}

	/**
	 * Null unless exactly one non-deleted task has this id.
	 */
	public Task getTask(final long taskId) {
		final SQLiteDatabase db = getWritableDatabase();
		final Cursor cursor = db.query("tasks", null, "_id = ? AND is_deleted = 0", new String[]{taskId + ""}, null, null, null);
		cursor.moveToFirst();
		if (cursor.getCount() == 1) {
			final Task task = new Task(cursor);
			cursor.close();
			return task;
		} else {
			cursor.close();
			return null;
		}
	}

	/**
	 * Null unless exactly one non-deleted task has this uuid.
	 */
	public Task getTaskByUuid(final String uuid) {
		final SQLiteDatabase db = getWritableDatabase();
		final Cursor cursor = db.query("tasks", null, "uuid = ? AND is_deleted = 0", new String[]{uuid}, null, null, null);
		cursor.moveToFirst();
		if (cursor.getCount() == 1) {
			final Task task = new Task(cursor);
			cursor.close();
			return task;
		} else {
			cursor.close();
			return null;
		}
	}

	public LinkedList<Task> getTasksForDay(final Calendar calendar) {
		final SQLiteDatabase db = getWritableDatabase();

		// Covers one GMT day, 00:00 to 23:59:59 inclusive, and unlike getTasksInRange it also
		// returns tasks already done.
		final Calendar startCal = (Calendar) calendar.clone();
		startCal.setTimeZone(TimeZone.getTimeZone("GMT"));
		startCal.set(Calendar.HOUR_OF_DAY, 0);
		startCal.set(Calendar.MINUTE, 0);
		startCal.set(Calendar.SECOND, 0);
		startCal.set(Calendar.MILLISECOND, 0);
		final int startOfDay = (int) (startCal.getTimeInMillis() / 1000);
		final String startOfDayString = startOfDay + "";
		startCal.add(Calendar.DAY_OF_YEAR, 1);
		startCal.add(Calendar.MILLISECOND, -1);
		final int endOfDay = (int) (startCal.getTimeInMillis() / 1000);
		final String endOfDayString = endOfDay + "";

		final Cursor cursor = db.query("tasks", null, "date_time >= ? AND date_time <= ? AND is_deleted = 0", new String[]{startOfDayString, endOfDayString}, null, null, "date_time ASC");
		cursor.moveToFirst();
		final LinkedList<Task> tasks = new LinkedList<Task>();
		while (!cursor.isAfterLast()) {
			tasks.add(new Task(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return tasks;
	}

	/*
	 * Get next task to be done after given date
	 */
	public Task getNextTask(final Calendar calendar) {
		final SQLiteDatabase db = getWritableDatabase();
		// Strictly after the given instant; done tasks are included.
		final Cursor cursor = db.query("tasks", null, "date_time > ? AND is_deleted = 0", new String[]{calendar.getTimeInMillis() / 1000 + ""}, null, null, "date_time ASC", "1");
		cursor.moveToFirst();
		if (cursor.getCount() == 1) {
			final Task task = new Task(cursor);
			cursor.close();
			return task;
		} else {
			cursor.close();
			return null;
		}
	}

	/*
	 * Same as getExamsInRange, but only undone tasks
	 */
	public LinkedList<Task> getTasksInRange(final Calendar calendar, final int days) {
		final SQLiteDatabase db = getWritableDatabase();

		// Same window rule as getExamsInRange, limited to tasks with done = 0.
		final Calendar startCal = (Calendar) calendar.clone();
		startCal.setTimeZone(TimeZone.getTimeZone("GMT"));
		startCal.set(Calendar.HOUR_OF_DAY, 0);
		startCal.set(Calendar.MINUTE, 0);
		startCal.set(Calendar.SECOND, 0);
		startCal.set(Calendar.MILLISECOND, 0);
		final int startOfDay = (int) (startCal.getTimeInMillis() / 1000);
		final String startOfDayString = startOfDay + "";
		startCal.add(Calendar.DAY_OF_YEAR, days);
		startCal.add(Calendar.MILLISECOND, -1);
		final int endOfDay = (int) (startCal.getTimeInMillis() / 1000);
		final String endOfDayString = endOfDay + "";

		final Cursor cursor = db.query("tasks", null, "is_deleted = 0 AND date_time >= ? AND date_time <= ? AND done = 0", new String[]{startOfDayString, endOfDayString}, null, null, "date_time ASC");

		cursor.moveToFirst();
		final LinkedList<Task> tasks = new LinkedList<Task>();
		while (!cursor.isAfterLast()) {
			tasks.add(new Task(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return tasks;
	}

	public LinkedList<Task> getOverdueTasks(final Calendar calendar) {
		final SQLiteDatabase db = getWritableDatabase();

		// Undone tasks dated before 00:00 GMT of the given day, oldest first; a task due earlier
		// today is not overdue yet.
		final Calendar startCal = (Calendar) calendar.clone();
		startCal.setTimeZone(TimeZone.getTimeZone("GMT"));
		startCal.set(Calendar.HOUR_OF_DAY, 0);
		startCal.set(Calendar.MINUTE, 0);
		startCal.set(Calendar.SECOND, 0);
		startCal.set(Calendar.MILLISECOND, 0);
		final int startOfDay = (int) (startCal.getTimeInMillis() / 1000);
		final String startOfDayString = startOfDay + "";

		final Cursor cursor = db.query("tasks", null, "is_deleted = 0 AND date_time < ? AND done = 0", new String[]{startOfDayString}, null, null, "date_time ASC");
		cursor.moveToFirst();
		final LinkedList<Task> tasks = new LinkedList<Task>();
		while (!cursor.isAfterLast()) {
			tasks.add(new Task(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return tasks;
	}

	public Task getNextUndoneTask(final Calendar calendar) {
		final SQLiteDatabase db = getWritableDatabase();

		// First undone task from 00:00 GMT of the day on, so tasks earlier today still count; null
		// when none.
		final Calendar startCal = (Calendar) calendar.clone();
		startCal.setTimeZone(TimeZone.getTimeZone("GMT"));
		startCal.set(Calendar.HOUR_OF_DAY, 0);
		startCal.set(Calendar.MINUTE, 0);
		startCal.set(Calendar.SECOND, 0);
		startCal.set(Calendar.MILLISECOND, 0);
		final int startOfDay = (int) (startCal.getTimeInMillis() / 1000);
		final String startOfDayString = startOfDay + "";

		final Cursor cursor = db.query("tasks", null, "date_time >= ? AND done = 0 AND is_deleted = 0", new String[]{startOfDayString}, null, null, "date_time ASC", "1");
		cursor.moveToFirst();
		Task task = null;
		if (!cursor.isAfterLast()) {
			task = new Task(cursor);
		}
		cursor.close();
		return task;
	}

	public Cursor getTaskCursor(final String courseUuid) {
		final SQLiteDatabase db = getWritableDatabase();
		// Open tasks come first, then done ones, each group by date; the caller closes the cursor.
		final Cursor cursor = db.query("tasks", null, "course_uuid = ? AND is_deleted = 0", new String[]{courseUuid}, null, null, "done ASC, date_time ASC");
		cursor.moveToFirst();
		return cursor;
	}

	public void deleteTaskByUuid(final String taskUuid) {
		final SQLiteDatabase db = getWritableDatabase();
		// The task and its type 1 notifications are soft-deleted together or not at all.
		db.beginTransaction();
		try {
			markDeleted("tasks", "uuid = ?", new String[]{taskUuid});
			deleteNotificationsFor(1, taskUuid);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/*
	 * Count all undone tasks of a course
	 */
	public int countUndoneTasks(final String courseUuid) {
		// Counts only open, non-deleted tasks of the course.
		final SQLiteDatabase db = getWritableDatabase();
		final Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM tasks WHERE course_uuid = ? AND done = 0 AND is_deleted = 0", new String[]{courseUuid});
		cursor.moveToFirst();
		final int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	public long addHoliday() {
		return addHoliday(new ContentValues());
	}

	/**
	 * Same insert contract as addCourse: values are stamped in place and no sync is requested.
	 */
	public long addHoliday(final ContentValues data) {
		final SQLiteDatabase db = getWritableDatabase();
		stampNewRecord(data);
		return db.insert("holidays", "name", data); // Returns id of new entry or -1 on error
	}

	/**
	 * Full write by local id with a fresh updated_at and a sync request.
	 */
	public void updateHoliday(final Holiday holiday) {
		final SQLiteDatabase db = getWritableDatabase();
		final ContentValues data = holiday.toContentValues();
		stampUpdate(data);
		db.update("holidays", data, "_id = ?", new String[]{holiday.id + ""});
		requestSync(context);
	}

	/**
	 * Reads the first matching non-deleted row into a Holiday and closes the cursor.
	 */
	public Holiday getHoliday(final long holidayId) {
		final SQLiteDatabase db = getWritableDatabase();
		final Cursor cursor = db.query("holidays", null, "_id = ? AND is_deleted = 0", new String[]{holidayId + ""}, null, null, null);
		cursor.moveToFirst();
		final Holiday holiday = new Holiday(cursor);
		cursor.close();
		return holiday;
	}

	/*
	 * Get next holiday coming up after and including given timestamp
	 */
	public Holiday getNextHoliday(final Calendar calendar) {
		final SQLiteDatabase db = getWritableDatabase();

		// Adding the zone and DST offset turns the instant into local wall-clock time counted as
		// GMT seconds, to match the GMT-midnight day bounds used elsewhere: 12:00 local in UTC+2
		// is 10:00 UTC, plus 7200 gives 12:00.
		final int timestamp = (int) (calendar.getTimeInMillis() / 1000);
		final int timeZoneOffset = (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 1000;

		// A holiday that has started but not ended still matches through end_date, and sorting by
		// start_date puts such an ongoing holiday ahead of later ones.
		final Cursor cursor = db.query("holidays", null, "is_deleted = 0 AND (start_date > ? OR end_date > ?)", new String[]{(timestamp + timeZoneOffset) + "", (timestamp + timeZoneOffset) + ""}, null, null, "start_date ASC, end_date ASC", "1");
		cursor.moveToFirst();
		if (cursor.getCount() == 1) {
			final Holiday holiday = new Holiday(cursor);
			cursor.close();
			return holiday;
		} else {
			cursor.close();
			return null;
		}
	}

	/*
	 * Get holiday if given timestamp falls in date range of holiday
	 */
	public Holiday getHolidayOn(final Calendar calendar) {
		final SQLiteDatabase db = getWritableDatabase();

		final int timestamp = (int) (calendar.getTimeInMillis() / 1000);
		final int timeZoneOffset = (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 1000;

		// Same local-time shift as getNextHoliday; BETWEEN includes both the first and the last
		// second of the holiday.
		final Cursor cursor = db.query("holidays", null, "? BETWEEN start_date AND end_date AND is_deleted = 0", new String[]{(timestamp + timeZoneOffset) + ""}, null, null, null, "1");
		final Holiday holiday;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			holiday = new Holiday(cursor);
			cursor.close();
		} else {
			cursor.close();
			holiday = null;
		}
		return holiday;
	}

	/*
	 * Get all holidays in the date range
	 */
	private Holiday[] getHolidaysInRange(final String startOfWeekString, final String endOfWeekString) {
		final SQLiteDatabase db = getWritableDatabase();
		// The three cases catch a holiday that starts inside the week, ends inside it, or spans it
		// completely.
		final Cursor cursor = db.query("holidays", null, "is_deleted = 0 AND ((start_date BETWEEN ? AND ?) OR (end_date BETWEEN ? AND ?) OR (start_date <= ? AND end_date >= ?))", new String[]{startOfWeekString, endOfWeekString, startOfWeekString, endOfWeekString, startOfWeekString, endOfWeekString}, null, null, null);
		cursor.moveToFirst();
		final Holiday[] holidays = new Holiday[cursor.getCount()];
		while (!cursor.isAfterLast()) {
			final Holiday holiday = new Holiday(cursor);
			holidays[cursor.getPosition()] = holiday;
			cursor.moveToNext();
		}
		cursor.close();
		return holidays;
	}

	/*
	 * Open cursor, upcoming holidays first, followed by past holidays in descending order by end date
	 */
	public Cursor getHolidayCursor() {
		// Upcoming and ongoing holidays (end_date >= now) sort by start date; finished ones get
		// the large constant and follow, newest end first. The caller closes the cursor.
		final long now = System.currentTimeMillis() / 1000;
		final SQLiteDatabase db = getWritableDatabase();
		final Cursor cursor = db.query("holidays", null, "is_deleted = 0", null,
		                               null, null, "CASE WHEN end_date >= " + now + " THEN start_date ELSE 10000000000 END ASC, end_date DESC");
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * Soft delete by local id; any lesson references are not touched.
	 */
	public void deleteHoliday(final long holidayId) {
		markDeleted("holidays", "_id = ?", new String[]{holidayId + ""});
	}

	public void deleteHolidayByUuid(final String uuid) {
		markDeleted("holidays", "uuid = ?", new String[]{uuid});
	}

	/**
	 * Builds the row from a new Notification with only type and association set, so all other
	 * columns take that class's defaults; no sync is requested.
	 */
	public long addNotification(final int type, final String associationUuid) {
		final SQLiteDatabase db = getWritableDatabase();
		final Notification notification = new Notification();
		notification.type = type;
		notification.associationUuid = associationUuid;
		final ContentValues data = notification.toContentValues();
		stampNewRecord(data);
		return db.insert("notifications", "name", data); // Returns id of new entry or -1 on error
	}

	/**
	 * Full write by local id with a fresh updated_at and a sync request.
	 */
	public void updateNotification(final Notification notification) {
		final SQLiteDatabase db = getWritableDatabase();
		final ContentValues data = notification.toContentValues();
		stampUpdate(data);
		db.update("notifications", data, "_id = ?", new String[]{notification.id + ""});
		requestSync(context);
	}

	/*
	 * Check whether at least 60% of the last 10 exams or tasks have notifications
	 */
	public boolean isMostlyNotified(final int type) {
		final SQLiteDatabase db = getWritableDatabase();

		final String table;
		if (type == 0) {
			table = "exams";
		} else {
			table = "tasks";
		}
		Cursor cursor = db.rawQuery("SELECT uuid FROM " + table + " WHERE is_deleted = 0 ORDER BY _id DESC LIMIT 10", null);
		cursor.moveToFirst();
		final int numAssociations = cursor.getCount();
		if (numAssociations > 0) {
			final StringBuilder associationSQL = new StringBuilder();
			// First argument is the type, followed by one uuid per placeholder
			final String[] associationArgs = new String[numAssociations + 1];
			associationArgs[0] = type + "";
			while (!cursor.isAfterLast()) {
				if (!cursor.isFirst()) {
					associationSQL.append(',');
				}
				associationSQL.append('?');
				// The + 1 skips slot 0, which holds the type.
				associationArgs[cursor.getPosition() + 1] = String.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("uuid")));
				cursor.moveToNext();
			}
			cursor.close();
			// GROUP BY association_uuid makes an exam with several notifications count once.
			cursor = db.rawQuery("SELECT a._id FROM " + table + " AS a, notifications AS b WHERE a.is_deleted = 0 AND b.is_deleted = 0 AND b.type = ? AND b.association_uuid = a.uuid AND a.uuid IN (" + associationSQL.toString() + ") GROUP BY b.association_uuid", associationArgs);
			cursor.moveToFirst();
			final int numNotifications = cursor.getCount();
			cursor.close();
			final float ratio = (float) numNotifications / numAssociations;
			return ratio >= 0.6;
		}
		cursor.close();
		return false;
	}

	/**
	 * Returns the time of the most recently inserted notification of this type; 86400 when there
	 * is none.
	 */
	public int getNotificationTime(final int type) {
		final SQLiteDatabase db = getWritableDatabase();
		final Cursor cursor = db.query("notifications", new String[]{"time"}, "type = ? AND is_deleted = 0", new String[]{type + ""}, null, null, "_id DESC", "1");
		cursor.moveToFirst();
		int time = 86400;
		if (cursor.getCount() > 0) {
			time = cursor.getInt(0);
		}
		cursor.close();
		return time;
	}

	/**
	 * Reads the first matching non-deleted row and closes the cursor before returning.
	 */
	public Notification getNotification(final long notificationId) {
		final SQLiteDatabase db = getWritableDatabase();
		final Cursor cursor = db.query("notifications", null, "_id = ? AND is_deleted = 0", new String[]{notificationId + ""}, null, null, null);
		cursor.moveToFirst();
		final Notification notification = new Notification(cursor);
		cursor.close();
		return notification;
	}

	/*
	 * Get all notifications belonging to a exam or task
	 */
	public Notification[] getNotifications(final int type, final String associationUuid) {
		final SQLiteDatabase db = getWritableDatabase();
		final Cursor cursor = db.query("notifications", null, "type = ? AND association_uuid = ? AND is_deleted = 0", new String[]{type + "", associationUuid}, null, null, null);
		cursor.moveToFirst();
		final Notification[] notifications = new Notification[cursor.getCount()];
		while (!cursor.isAfterLast()) {
			final Notification notification = new Notification(cursor);
			notifications[cursor.getPosition()] = notification;
			cursor.moveToNext();
		}
		cursor.close();
		return notifications;
	}

	/**
	 * Rows not yet delivered and with a date set, soonest first; rows with date_time 0 are left
	 * out.
	 */
	public Notification[] getPendingNotifications() {
		final SQLiteDatabase db = getWritableDatabase();
		final Cursor cursor = db.query("notifications", null, "has_been_delivered = 0 AND date_time > 0 AND is_deleted = 0", null, null, null, "date_time ASC");
		cursor.moveToFirst();
		final Notification[] notifications = new Notification[cursor.getCount()];
		while (!cursor.isAfterLast()) {
			final Notification notification = new Notification(cursor);
			notifications[cursor.getPosition()] = notification;
			cursor.moveToNext();
		}
		cursor.close();
		return notifications;
	}

	/**
	 * The system notification is cancelled under the row id cast to int, so a shown notification
	 * disappears along with its row.
	 */
	public void deleteNotification(final long notificationId) {
		markDeleted("notifications", "_id = ?", new String[]{notificationId + ""});
		final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel((int) notificationId);
	}

	/**
	 * Each matching notification is cancelled, then all of them are soft-deleted in one update;
	 * the exam and task delete methods call this inside their transactions.
	 */
	private void deleteNotificationsFor(final int type, final String associationUuid) {
		final Notification[] notifications = getNotifications(type, associationUuid);
		for (final Notification notification : notifications) {
			final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel((int) notification.id);
		}
		markDeleted("notifications", "type = ? AND association_uuid = ?", new String[]{type + "", associationUuid});
	}

	public long addTeacher() {
		return addTeacher(new ContentValues());
	}

	/**
	 * Same insert contract as addCourse, writing to teachers.
	 */
	public long addTeacher(final ContentValues data) {
		final SQLiteDatabase db = getWritableDatabase();
		stampNewRecord(data);
		return db.insert("teachers", "name", data); // Returns id of new entry or -1 on error
	}

	/**
	 * Full write by local id with a fresh updated_at and a sync request.
	 */
	public void updateTeacher(final Teacher teacher) {
		final SQLiteDatabase db = getWritableDatabase();
		final ContentValues data = teacher.toContentValues();
		stampUpdate(data);
		db.update("teachers", data, "_id = ?", new String[]{teacher.id + ""});
		requestSync(context);
	}

	/**
	 * Null when no non-deleted teacher has this id.
	 */
	public Teacher getTeacher(final long id) {
		final SQLiteDatabase db = getWritableDatabase();
		final Cursor cursor = db.query("teachers", null, "_id = ? AND is_deleted = 0", new String[]{id + ""}, null, null, null);
		final Teacher teacher;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			teacher = new Teacher(cursor);
			cursor.close();
		} else {
			cursor.close();
			teacher = null;
		}
		return teacher;
	}

	public Teacher getTeacherByUuid(final String uuid) {
		// A null uuid returns null before any query is built with it.
		if (uuid == null) {
			return null;
		}
		final SQLiteDatabase db = getWritableDatabase();
		final Cursor cursor = db.query("teachers", null, "uuid = ? AND is_deleted = 0", new String[]{uuid}, null, null, null);
		final Teacher teacher;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			teacher = new Teacher(cursor);
			cursor.close();
		} else {
			cursor.close();
			teacher = null;
		}
		return teacher;
	}

	/**
	 * Exact name match; if several teachers share the name, the first row returned is used.
	 */
	public Teacher getTeacherByName(final String name) {
		final SQLiteDatabase db = getWritableDatabase();
		final Cursor cursor = db.query("teachers", null, "name = ? AND is_deleted = 0", new String[]{name}, null, null, null);
		final Teacher teacher;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			teacher = new Teacher(cursor);
			cursor.close();
		} else {
			cursor.close();
			teacher = null;
		}
		return teacher;
	}

	/**
	 * Resolves the local id to the uuid so the uuid path also clears lesson references.
	 */
	public void deleteTeacher(final long id) {
		deleteTeacherByUuid(getTeacher(id).uuid);
	}

	/*
	 * Delete teacher and remove reference from all hours
	 */
	public void deleteTeacherByUuid(final String uuid) {
		// The teacher is soft-deleted, then every lesson pointing at it gets teacher_uuid set to
		// NULL so no lesson keeps a link to a deleted teacher.
		markDeleted("teachers", "uuid = ?", new String[]{uuid});

		final SQLiteDatabase db = getWritableDatabase();
		ContentValues resetValue = new ContentValues();
		resetValue.putNull("teacher_uuid");
		db.update("hours", resetValue, "teacher_uuid = ?", new String[]{uuid});

		requestSync(context);
	}

	/*
	 * Get most frequent teacher of all hours of given course
	 */
	public String getMostCommonTeacherUuid(String courseUuid) {
		final SQLiteDatabase db = getWritableDatabase();
		// Groups the course's lessons by teacher and reads the largest group; SQLite does not fix
		// the order of groups with equal counts.
		final Cursor cursor = db.query("hours", new String[]{"teacher_uuid, COUNT(*) AS teacher_count"},
		                               "course_uuid = ? AND is_deleted = 0", new String[]{courseUuid},
		                               "teacher_uuid", null, "teacher_count DESC");
		cursor.moveToFirst();
		String bestTeacherUuid = null;
		// Returns null when the course has no hours. A NULL teacher_uuid forms its own group.
		if (cursor.getCount() > 0) {
			bestTeacherUuid = cursor.getString(0);
		}
		cursor.close();
		return bestTeacherUuid;
	}

	public void updateSyncSettings(final SyncSettings settings) {
		final SQLiteDatabase db = getWritableDatabase();
		// No where clause, so every row is updated; getSyncSettings keeps the table at a single
		// row.
		db.update("syncsettings", settings.toContentValues(), null, null);
	}

	public SyncSettings getSyncSettings() {
		// On an empty table one row is inserted with all column defaults, and the loop re-reads it
		// on the next pass and returns it.
		while (true) {
			final SQLiteDatabase db = getWritableDatabase();
			final Cursor cursor = db.query("syncsettings", null, null, null, null, null, null, "1");
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				final SyncSettings syncSettings = new SyncSettings(cursor);
				cursor.close();
				return syncSettings;
			} else {
				cursor.close();
				// Create default
				db.insert("syncsettings", "last_sync_time", new ContentValues());
			}
		}
	}

	/*
	 * Return the cached unix timestamp for this key
	 * Store the current time if it doesn't exist
	 */
	public int getOrCreateCacheTimestamp() {
		// Looks up the row whose key is the value of com.a.a.a.q.a(context). The first call stores
		// the current epoch second and returns it; later calls return the stored value, read from
		// a TEXT column as int.
		final SQLiteDatabase db = getWritableDatabase();
		final Cursor cursor = db.query("cache", null, "key = ?", new String[]{com.a.a.a.q.a(context)}, null, null, null, "1");
		final int timestamp;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			timestamp = cursor.getInt(cursor.getColumnIndexOrThrow("value"));
			cursor.close();
		} else {
			cursor.close();
			timestamp = (int) (System.currentTimeMillis() / 1000);
			final ContentValues data = new ContentValues();
			data.put("key", com.a.a.a.q.a(context));
			data.put("value", timestamp);
			db.insert("cache", null, data);
		}
		return timestamp;
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		db.execSQL("CREATE TABLE courses (_id INTEGER PRIMARY KEY AUTOINCREMENT,uuid TEXT,created_at INTEGER,updated_at INTEGER,is_deleted INTEGER(1) DEFAULT 0,name TEXT,color INTEGER,color_position INTEGER,color_saturation REAL DEFAULT 1.0);");
		db.execSQL("CREATE TABLE hours (_id INTEGER PRIMARY KEY AUTOINCREMENT,uuid TEXT,created_at INTEGER,updated_at INTEGER,is_deleted INTEGER(1) DEFAULT 0,course_uuid TEXT,from_time INTEGER,to_time INTEGER,room TEXT,start_date INTEGER,end_date INTEGER,frequency INTEGER(1) DEFAULT 1,monday INTEGER(1),tuesday INTEGER(1),wednesday INTEGER(1),thursday INTEGER(1),friday INTEGER(1),saturday INTEGER(1),sunday INTEGER(1),lesson_type INTEGER,teacher_uuid TEXT);");
		db.execSQL("CREATE TABLE exams (_id INTEGER PRIMARY KEY AUTOINCREMENT,uuid TEXT,created_at INTEGER,updated_at INTEGER,is_deleted INTEGER(1) DEFAULT 0,name TEXT,date_time INTEGER,course_uuid TEXT,mark REAL,weight REAL,include_in_average INTEGER(1),room TEXT,text TEXT);");
		db.execSQL("CREATE TABLE tasks (_id INTEGER PRIMARY KEY AUTOINCREMENT,uuid TEXT,created_at INTEGER,updated_at INTEGER,is_deleted INTEGER(1) DEFAULT 0,course_uuid TEXT,date_time INTEGER,text TEXT,done INTEGER(1));");
		db.execSQL("CREATE TABLE holidays (_id INTEGER PRIMARY KEY AUTOINCREMENT,uuid TEXT,created_at INTEGER,updated_at INTEGER,is_deleted INTEGER(1) DEFAULT 0,name TEXT,start_date INTEGER,end_date INTEGER,shift INTEGER(1));");
		db.execSQL("CREATE TABLE notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT,uuid TEXT,created_at INTEGER,updated_at INTEGER,is_deleted INTEGER(1) DEFAULT 0,time_index INTEGER,time INTEGER,date_time INTEGER,has_been_delivered INTEGER(1),type INTEGER,association_uuid TEXT);");
		db.execSQL("CREATE TABLE teachers (_id INTEGER PRIMARY KEY AUTOINCREMENT,uuid TEXT,created_at INTEGER,updated_at INTEGER,is_deleted INTEGER(1) DEFAULT 0,name TEXT,office TEXT,office_hours TEXT,phone TEXT,mail TEXT,website TEXT);");
		db.execSQL("CREATE TABLE syncsettings (_id INTEGER PRIMARY KEY AUTOINCREMENT,last_sync_time INTEGER DEFAULT 0,last_sync_server_time INTEGER DEFAULT 0,last_sync_data_version INTEGER DEFAULT 0);");
		db.execSQL("CREATE TABLE cache (_id INTEGER PRIMARY KEY AUTOINCREMENT,key TEXT,value TEXT);");
	}

	/**
	 * Hard-deletes every row of the synced tables, soft-deleted ones included; syncsettings and
	 * cache keep their data. applySync calls this inside its own transaction on the same database.
	 */
	public void clearAllTables() {
		final SQLiteDatabase db = getWritableDatabase();
		for (final String table : TABLES) {
			db.execSQL("DELETE FROM " + table);
		}
	}

	/**
	 * Gives every row, deleted ones included, the current second as updated_at, so the next
	 * getChangesSince with an earlier time returns all of them.
	 */
	public void markAllTablesUpdated() {
		final SQLiteDatabase db = getWritableDatabase();
		for (final String table : TABLES) {
			db.execSQL("UPDATE " + table + " SET updated_at = " + (int) (System.currentTimeMillis() / 1000));
		}
	}

	/**
	 * true is stored as 1. Stamping updated_at lets getChangesSince send the deletion, while the
	 * is_deleted = 0 filters hide the row from reads.
	 */
	private void markDeleted(final String table, final String where, final String[] whereArgs) {
		final SQLiteDatabase db = getWritableDatabase();
		final ContentValues data = new ContentValues();
		data.put("is_deleted", true);
		data.put("updated_at", System.currentTimeMillis() / 1000);
		db.update(table, data, where, whereArgs);

		requestSync(context);
	}

	/**
	 * A uuid already in the values, such as one supplied by the caller, is kept; otherwise a
	 * random one is made. Timestamps are epoch seconds.
	 */
	private static void stampNewRecord(ContentValues data) {
		if (!data.containsKey("uuid")) {
			data.put("uuid", UUID.randomUUID().toString());
		}
		data.put("created_at", System.currentTimeMillis() / 1000);
		data.put("updated_at", System.currentTimeMillis() / 1000);
	}

	/**
	 * Public so callers that build their own ContentValues can stamp them the same way.
	 */
	public static void stampUpdate(ContentValues data) {
		data.put("updated_at", System.currentTimeMillis() / 1000);
	}

	/**
	 * Only the first account of the app's account type is synced; with no account nothing happens.
	 * The request asks the platform to schedule a sync; this method does not wait for it.
	 */
	private static void requestSync(Context context) {
		AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
		Account[] accounts = accountManager.getAccountsByType(RegisterActivity.getAccountType(context));
		if (accounts.length > 0) {
			ContentResolver.requestSync(accounts[0], RegisterActivity.getAuthority(context), new Bundle());
		}
	}

	/**
	 * Scans every synced table, deleted rows included, so deletions reach the server. Rows stamped
	 * exactly at lastSyncTime are not returned, because the test is strictly greater.
	 */
	public LinkedList<SyncItem> getChangesSince(long lastSyncTime) {
		LinkedList<SyncItem> syncItems = new LinkedList<SyncItem>();

		final SQLiteDatabase db = getWritableDatabase();
		int i = 0;
		for (final String table : TABLES) {
			final Cursor cursor = db.query(table, null, "updated_at > ?", new String[]{lastSyncTime + ""}, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				try {
					// SYNC_CLASSES[i] must belong to TABLES[i]; a row whose record cannot be built
					// is printed and skipped, and the rest continue.
					Constructor<?> ctor = SYNC_CLASSES[i].getConstructor(Cursor.class);
					SyncRecord syncRecord = (SyncRecord) ctor.newInstance(cursor);
					SyncItem syncItem = new SyncItem();
					syncItem.setTable(table);
					SyncData data = new SyncData();
					// Every column of the record except _id and updated_at is copied into the
					// outgoing data.
					for (Map.Entry<String, Object> valueEntry : syncRecord.getSyncValues().valueSet()) {
						if (!IGNORED_SYNC_COLUMNS.contains(valueEntry.getKey())) {
							data.set(valueEntry.getKey(), valueEntry.getValue());
						}
					}
					syncItem.setData(data);
					syncItems.add(syncItem);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
				cursor.moveToNext();
			}
			cursor.close();
			i++;
		}

		return syncItems;
	}

	/**
	 * The whole batch runs in one transaction: any exception rolls back every change, including
	 * the initial clear, and is rethrown as SyncException. Items for tables outside TABLES are
	 * ignored. No sync is requested and no updated_at is stamped here.
	 */
	public void applySync(List<SyncItem> changes, boolean initialSync, SyncStats stats) throws SyncException {
		final SQLiteDatabase db = getWritableDatabase();

		Object uuid;
		Cursor cursor;

		try {
			db.beginTransaction();

			if (initialSync) {
				clearAllTables();
			}

			for (SyncItem item : changes) {
				uuid = item.getData().get("uuid");
				if (Arrays.asList(TABLES).contains(item.getTable())) {
					// is_deleted must arrive as a String holding an integer; any value above 0,
					// such as 1 or 2, counts as deleted.
					boolean isDeleted = Integer.valueOf((String) item.getData().get("is_deleted")) > 0;
					if (isDeleted) {
						// An incoming delete removes the local row outright rather than
						// soft-deleting it.
						db.delete(item.getTable(), "uuid = ?", new String[] {uuid.toString()});
						stats.numDeletes++;

					} else {
						// The uuid lookup does not filter is_deleted, so a locally soft-deleted
						// row is updated, not duplicated.
						cursor = db.query(item.getTable(), null, "uuid = ?", new String[] { uuid.toString() }, null, null, null);
						cursor.moveToFirst();
						boolean doInsert = cursor.getCount() == 0;
						cursor.close();

						// This one-row query only supplies the table's column names, so keys the
						// local schema lacks are skipped rather than making the insert fail.
						cursor = db.query(item.getTable(), null, null, null, null, null, null, "1");
						ContentValues values = new ContentValues();
						for (Map.Entry entry : item.getData().entrySet()) {
							if (cursor.getColumnIndex((String) entry.getKey()) < 0) {
								continue;
							}
							// google-api-client's null sentinel becomes a real SQL NULL; every
							// other value is stored as its string form.
							if (com.google.api.client.util.Data.isNull(entry.getValue())) {
								values.putNull((String) entry.getKey());
							} else {
								values.put((String) entry.getKey(), entry.getValue().toString());
							}
						}
						cursor.close();
						if (doInsert) {
							db.insert(item.getTable(), null, values);
							stats.numInserts++;
						} else {
							db.update(item.getTable(), values, "uuid = ?", new String[] { uuid.toString() });

							stats.numUpdates++;
						}
					}
				}
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			throw new SyncException(this);
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		if (oldVersion < 2 && newVersion >= 2) {
			// The tasks table in its first form, tied to a course by integer id.
			db.execSQL("CREATE TABLE tasks (_id INTEGER PRIMARY KEY AUTOINCREMENT,course INTEGER,text TEXT,done INTEGER(1));");
		}
		// Existing lessons get start_date 0 and frequency 1, so they keep appearing every week.
		if (oldVersion < 3 && newVersion >= 3) {
			db.execSQL("ALTER TABLE hours ADD start_date INTEGER;");
			db.execSQL("ALTER TABLE hours ADD frequency INTEGER(1) DEFAULT 1;");
			final ContentValues data = new ContentValues();
			data.put("start_date", 0);
			data.put("frequency", 1);
			db.update("hours", data, null, null);
		}
		// Rebuilds hours by rename, create, copy and drop inside one transaction. Separate hour
		// and minute columns merge into minutes since midnight: 8:15 becomes 8 * 60 + 15 = 495.
		// The old _id is copied so references stay valid.
		if (oldVersion < 4 && newVersion >= 4) {
			db.beginTransaction();
			try {
				db.execSQL("ALTER TABLE hours RENAME TO temp_hours;");
				db.execSQL("CREATE TABLE hours (_id INTEGER PRIMARY KEY AUTOINCREMENT,course INTEGER,from_time INTEGER,to_time INTEGER,weekday INTEGER,room TEXT,start_date INTEGER,frequency INTEGER(1) DEFAULT 1);");
				final Cursor cursor = db.query("temp_hours", null, null, null, null, null, null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					final long oldId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
					final long oldCourse = cursor.getLong(cursor.getColumnIndexOrThrow("course"));
					final long oldFromHour = cursor.getLong(cursor.getColumnIndexOrThrow("from_hour"));
					final long oldFromMinute = cursor.getLong(cursor.getColumnIndexOrThrow("from_minute"));
					final long oldToHour = cursor.getLong(cursor.getColumnIndexOrThrow("to_hour"));
					final long oldToMinute = cursor.getLong(cursor.getColumnIndexOrThrow("to_minute"));
					final long oldWeekday = cursor.getLong(cursor.getColumnIndexOrThrow("weekday"));
					final String oldRoom = cursor.getString(cursor.getColumnIndexOrThrow("room"));
					final long oldStartDate = cursor.getLong(cursor.getColumnIndexOrThrow("start_date"));
					final int oldFrequency = cursor.getInt(cursor.getColumnIndexOrThrow("frequency"));

					final ContentValues data = new ContentValues();
					data.put("_id", oldId);
					data.put("course", oldCourse);
					data.put("from_time", oldFromHour * 60 + oldFromMinute);
					data.put("to_time", oldToHour * 60 + oldToMinute);
					data.put("weekday", oldWeekday);
					data.put("room", oldRoom);
					data.put("start_date", oldStartDate);
					data.put("frequency", oldFrequency);

					db.insert("hours", null, data);

					cursor.moveToNext();
				}
				cursor.close();

				db.execSQL("DROP TABLE temp_hours;");
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		// Sets the GMT hour of each stored start_date to 0.
		if (oldVersion < 5 && newVersion >= 5) {
			db.beginTransaction();
			try {
				final Cursor cursor = db.query("hours", null, null, null, null, null, null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					final long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
					final long oldStartDate = cursor.getLong(cursor.getColumnIndexOrThrow("start_date"));

					final Calendar date = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
					date.setTimeInMillis(oldStartDate * 1000);
					date.set(Calendar.HOUR_OF_DAY, 0);
					final long newStartDate = date.getTimeInMillis() / 1000;
					final ContentValues data = new ContentValues();
					data.put("start_date", newStartDate);
					db.update("hours", data, "_id = ?", new String[]{id + ""});

					cursor.moveToNext();
				}
				cursor.close();
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		if (oldVersion < 6 && newVersion >= 6) {
			db.execSQL("CREATE TABLE holidays (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,start_date INTEGER,end_date INTEGER);");
		}
		// end_date 0 means no end, as the lesson queries test end_date = 0.
		if (oldVersion < 7 && newVersion >= 7) {
			db.execSQL("ALTER TABLE hours ADD end_date INTEGER;");
			final ContentValues data = new ContentValues();
			data.put("end_date", 0);
			db.update("hours", data, null, null);
		}
		// Existing exams get date_time 0, and notifications point at their exam or task by integer
		// id.
		if (oldVersion < 8 && newVersion >= 8) {
			db.beginTransaction();
			try {
				try { // In case the database has already been partially updated
					db.execSQL("ALTER TABLE exams ADD name TEXT;");
				} catch (SQLException ignored) {
				}
				try { // In case the database has already been partially updated
					db.execSQL("ALTER TABLE exams ADD date_time INTEGER;");
				} catch (SQLException ignored) {
				}
				final ContentValues data = new ContentValues();
				data.put("date_time", 0);
				db.update("exams", data, null, null);

				db.execSQL("CREATE TABLE notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT,time_index INTEGER,date_time INTEGER,has_been_delivered INTEGER(1),type INTEGER,association INTEGER);");
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		// Old tasks get date_time 0; old courses get full colour saturation.
		if (oldVersion < 9 && newVersion >= 9) {
			db.execSQL("ALTER TABLE tasks ADD date_time INTEGER;");
			final ContentValues data = new ContentValues();
			data.put("date_time", 0);
			db.update("tasks", data, null, null);

			db.execSQL("ALTER TABLE courses ADD color_saturation REAL;");
			final ContentValues data_color = new ContentValues();
			data_color.put("color_saturation", 1.0f);
			db.update("courses", data_color, null, null);
		}
		// Rebuilds courses with a teacher text column, copying each row with its _id. A saturation
		// of 0 or below, which is also what a NULL reads as, becomes 1.
		if (oldVersion < 10 && newVersion >= 10) {
			db.beginTransaction();
			try {
				db.execSQL("ALTER TABLE courses RENAME TO temp_courses;");
				db.execSQL("CREATE TABLE courses (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,color INTEGER,color_position INTEGER,color_saturation REAL DEFAULT 1.0,teacher TEXT);");
				final Cursor cursor = db.query("temp_courses", null, null, null, null, null, null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					final long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
					final String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
					final long color = cursor.getLong(cursor.getColumnIndexOrThrow("color"));
					final long oldColorPosition = cursor.getLong(cursor.getColumnIndexOrThrow("color_position"));

					float saturation = cursor.getFloat(cursor.getColumnIndexOrThrow("color_saturation"));
					if (saturation <= 0) {
						saturation = 1;
					}
					final String teacher = cursor.getString(cursor.getColumnIndexOrThrow("teacher"));

					final ContentValues data = new ContentValues();
					data.put("_id", id);
					data.put("name", name);
					data.put("color", color);
					data.put("color_position", oldColorPosition);
					data.put("color_saturation", saturation);
					data.put("teacher", teacher);
					db.insert("courses", null, data);

					cursor.moveToNext();
				}
				cursor.close();

				db.execSQL("DROP TABLE temp_courses;");
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		if (oldVersion < 11 && newVersion >= 11) {
			db.beginTransaction();
			try {
				final Cursor cursor = db.query("courses", null, null, null, null, null, null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					final long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));

					final long oldColorPosition = cursor.getLong(cursor.getColumnIndexOrThrow("color_position"));
					// Rescales colour positions: (old / 100 * 6 + 2) * 12.5, truncated. Old 50
					// gives (3 + 2) * 12.5 = 62.5, stored as 62; old 0 gives 25 and old 100 gives
					// 100.
					final long newColorPosition = (int) (((oldColorPosition / 100.0f) * 6 + 2) * 12.5f);

					final ContentValues colorData = new ContentValues();
					colorData.put("color_position", newColorPosition);
					db.update("courses", colorData, "_id = ?", new String[]{id + ""});

					cursor.moveToNext();
				}
				cursor.close();
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		if (oldVersion < 12 && newVersion >= 12) {
			db.beginTransaction();
			try {
				try { // In case the database has already been partially updated
					db.execSQL("ALTER TABLE hours ADD monday INTEGER(1);");
				} catch (SQLException ignored) {
				}
				try { // In case the database has already been partially updated
					db.execSQL("ALTER TABLE hours ADD tuesday INTEGER(1);");
				} catch (SQLException ignored) {
				}
				try { // In case the database has already been partially updated
					db.execSQL("ALTER TABLE hours ADD wednesday INTEGER(1);");
				} catch (SQLException ignored) {
				}
				try { // In case the database has already been partially updated
					db.execSQL("ALTER TABLE hours ADD tuesday INTEGER(1);");
				} catch (SQLException ignored) {
				}
				try { // In case the database has already been partially updated
					db.execSQL("ALTER TABLE hours ADD thursday INTEGER(1);");
				} catch (SQLException ignored) {
				}
				try { // In case the database has already been partially updated
					db.execSQL("ALTER TABLE hours ADD friday INTEGER(1);");
				} catch (SQLException ignored) {
				}
				try { // In case the database has already been partially updated
					db.execSQL("ALTER TABLE hours ADD saturday INTEGER(1);");
				} catch (SQLException ignored) {
				}
				try { // In case the database has already been partially updated
					db.execSQL("ALTER TABLE hours ADD sunday INTEGER(1);");
				} catch (SQLException ignored) {
				}

				// The single weekday value uses Calendar numbering, Sunday = 1 to Saturday = 7,
				// and sets exactly one flag: 2 sets monday, 1 sets sunday.
				final Cursor cursor = db.query("hours", null, null, null, null, null, null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					final long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
					final long weekday = cursor.getLong(cursor.getColumnIndexOrThrow("weekday"));
					final ContentValues data = new ContentValues();
					data.put("monday", weekday == 2);
					data.put("tuesday", weekday == 3);
					data.put("wednesday", weekday == 4);
					data.put("thursday", weekday == 5);
					data.put("friday", weekday == 6);
					data.put("saturday", weekday == 7);
					data.put("sunday", weekday == 1);
					db.update("hours", data, "_id = ?", new String[]{id + ""});
					cursor.moveToNext();
				}
				cursor.close();

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		if (oldVersion < 13 && newVersion >= 13) {
			db.beginTransaction();
			try {
				try { // In case the database has already been partially updated
					db.execSQL("ALTER TABLE notifications ADD time INTEGER;");
				} catch (SQLException ignored) {
				}

				final Cursor cursor = db.query("notifications", null, null, null, null, null, null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					final long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
					final long timeIndex = cursor.getLong(cursor.getColumnIndexOrThrow("time_index"));
					final ContentValues data = new ContentValues();
					// The new time is looked up from the resource array notification_time_values
					// at the stored time_index.
					data.put("time", context.getResources().getIntArray(R.array.notification_time_values)[(int) timeIndex]);
					db.update("notifications", data, "_id = ?", new String[]{id + ""});
					cursor.moveToNext();
				}
				cursor.close();
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		if (oldVersion < 14 && newVersion >= 14) {
			db.beginTransaction();
			try {
				try { // In case the database has already been partially updated
					db.execSQL("ALTER TABLE holidays ADD shift INTEGER(1);");
				} catch (SQLException ignored) {
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		if (oldVersion < 15 && newVersion >= 15) {
			db.beginTransaction();
			try {
				try { // In case the database has already been partially updated
					db.execSQL("ALTER TABLE courses ADD teacher_id INTEGER;");
				} catch (SQLException ignored) {
				}
				// Creates one teacher per distinct course teacher name (GROUP BY folds repeats),
				// then links each course to that teacher by teacher_id; NULL names create a row
				// but link nothing.
				db.execSQL("CREATE TABLE teachers (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,office TEXT,office_hours TEXT,phone TEXT,mail TEXT,website TEXT);");

				final Cursor cursor = db.query("courses", new String[]{"teacher"}, null, null, "teacher", null, null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					final String teacher = cursor.getString(cursor.getColumnIndexOrThrow("teacher"));
					final ContentValues data = new ContentValues();
					data.put("name", teacher);
					db.insert("teachers", null, data);
					cursor.moveToNext();
				}
				cursor.close();

				final Cursor teachersCursor = db.query("teachers", new String[]{"_id, name"}, null, null, null, null, null);
				teachersCursor.moveToFirst();
				while (!teachersCursor.isAfterLast()) {
					final long teacherId = teachersCursor.getLong(teachersCursor.getColumnIndexOrThrow("_id"));
					final String teacherName = teachersCursor.getString(teachersCursor.getColumnIndexOrThrow("name"));
					if (teacherName != null) {
						final Cursor coursesCursor = db.query("courses", new String[]{"_id"}, "teacher = ?", new String[]{teacherName}, null, null, null);
						coursesCursor.moveToFirst();
						while (!coursesCursor.isAfterLast()) {
							final long courseId = coursesCursor.getLong(teachersCursor.getColumnIndexOrThrow("_id"));
							final ContentValues data = new ContentValues();
							data.put("teacher_id", teacherId);
							db.update("courses", data, "_id = ?", new String[]{courseId + ""});
							coursesCursor.moveToNext();
						}
						coursesCursor.close();
					}
					teachersCursor.moveToNext();
				}
				teachersCursor.close();

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		if (oldVersion < 16 && newVersion >= 16) {
			db.beginTransaction();
			try {
				try { // In case the database has already been partially updated
					db.execSQL("ALTER TABLE hours ADD lesson_type INTEGER;");
				} catch (SQLException ignored) {
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		if (oldVersion < 17 && newVersion >= 17) {
			db.beginTransaction();
			try {
				try { // In case the database has already been partially updated
					// The include_in_average update is inside the same try, so it runs only if
					// adding the column succeeded; existing exams then count toward the average.
					db.execSQL("ALTER TABLE exams ADD include_in_average INTEGER(1);");
					final ContentValues data = new ContentValues();
					data.put("include_in_average", true);
					db.update("exams", data, null, null);
				} catch (SQLException ignored) {
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		if (oldVersion < 18 && newVersion >= 18) {
			db.beginTransaction();
			try {
				// Each lesson takes over the teacher_id of its course, matched through the old
				// integer course column.
				db.execSQL("ALTER TABLE hours ADD teacher_id INTEGER;");
				final Cursor cursor = db.query("courses", new String[]{"_id, teacher, teacher_id"}, null, null, null, null, null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					final long teacherId = cursor.getLong(cursor.getColumnIndexOrThrow("teacher_id"));
					final long oldCourseId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));

					final ContentValues data = new ContentValues();
					data.put("teacher_id", teacherId);
					db.update("hours", data, "course = ?", new String[]{oldCourseId + ""});

					cursor.moveToNext();
				}
				cursor.close();
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		if (oldVersion < 19 && newVersion >= 19) {
			db.beginTransaction();
			try {
				db.execSQL("ALTER TABLE exams ADD room TEXT;");
				db.execSQL("ALTER TABLE exams ADD text TEXT;");
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		if (oldVersion < 20 && newVersion >= 20) {
			db.beginTransaction();
			try {
				// Adds the sync columns to every synced table and gives each existing row a random
				// uuid. created_at and updated_at stay NULL, and is_deleted takes its default 0.
				for (final String table : TABLES) {
					db.execSQL("ALTER TABLE " + table + " ADD uuid TEXT;");
					db.execSQL("ALTER TABLE " + table + " ADD created_at INTEGER;");
					db.execSQL("ALTER TABLE " + table + " ADD updated_at INTEGER;");
					db.execSQL("ALTER TABLE " + table + " ADD is_deleted INTEGER(1) DEFAULT 0;");

					final Cursor cursor = db.query(table, null, null, null, null, null, null);
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						final long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
						final ContentValues data = new ContentValues();
						data.put("uuid", UUID.randomUUID().toString());
						db.update(table, data, "_id = ?", new String[]{id + ""});
						cursor.moveToNext();
					}
					cursor.close();
				}

				// Translates integer links into uuid links. This must follow the uuid loop above,
				// since it copies the parent's new uuid: each course's uuid goes to its lessons,
				// exams and tasks through the old course column.
				db.execSQL("ALTER TABLE hours ADD course_uuid TEXT;");
				db.execSQL("ALTER TABLE exams ADD course_uuid TEXT;");
				db.execSQL("ALTER TABLE tasks ADD course_uuid TEXT;");
				Cursor cursor = db.query("courses", new String[]{"_id, uuid"}, null, null, null, null, null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					long oldId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
					String uuid = cursor.getString(cursor.getColumnIndexOrThrow("uuid"));
					ContentValues data = new ContentValues();
					data.put("course_uuid", uuid);
					db.update("hours", data, "course = ?", new String[]{oldId + ""});
					db.update("exams", data, "course = ?", new String[]{oldId + ""});
					db.update("tasks", data, "course = ?", new String[]{oldId + ""});
					cursor.moveToNext();
				}
				cursor.close();

				db.execSQL("ALTER TABLE hours ADD teacher_uuid TEXT;");
				// Lessons get teacher_uuid from the teacher they referenced by teacher_id.
				Cursor teacherCursor = db.query("teachers", new String[]{"_id, uuid"}, null, null, null, null, null);
				teacherCursor.moveToFirst();
				while (!teacherCursor.isAfterLast()) {
					long oldId = teacherCursor.getLong(teacherCursor.getColumnIndexOrThrow("_id"));
					String uuid = teacherCursor.getString(teacherCursor.getColumnIndexOrThrow("uuid"));
					ContentValues data = new ContentValues();
					data.put("teacher_uuid", uuid);
					db.update("hours", data, "teacher_id = ?", new String[]{oldId + ""});
					teacherCursor.moveToNext();
				}
				teacherCursor.close();

				// Notifications of type 0 take their exam's uuid and those of type 1 their task's
				// uuid, matched through the old association id.
				db.execSQL("ALTER TABLE notifications ADD association_uuid TEXT;");
				Cursor examCursor = db.query("exams", new String[]{"_id, uuid"}, null, null, null, null, null);
				examCursor.moveToFirst();
				while (!examCursor.isAfterLast()) {
					long oldId = examCursor.getLong(examCursor.getColumnIndexOrThrow("_id"));
					String uuid = examCursor.getString(examCursor.getColumnIndexOrThrow("uuid"));
					ContentValues data = new ContentValues();
					data.put("association_uuid", uuid);
					db.update("notifications", data, "type = 0 AND association = ?", new String[]{oldId + ""});
					examCursor.moveToNext();
				}
				examCursor.close();
				cursor = db.query("tasks", new String[]{"_id, uuid"}, null, null, null, null, null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					long oldId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
					String uuid = cursor.getString(cursor.getColumnIndexOrThrow("uuid"));
					ContentValues data = new ContentValues();
					data.put("association_uuid", uuid);
					db.update("notifications", data, "type = 1 AND association = ?", new String[]{oldId + ""});
					cursor.moveToNext();
				}
				cursor.close();

				db.execSQL("CREATE TABLE syncsettings (_id INTEGER PRIMARY KEY AUTOINCREMENT,last_sync_time INTEGER DEFAULT 0,last_sync_server_time INTEGER DEFAULT 0,last_sync_data_version INTEGER DEFAULT 0);");

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		if (oldVersion < 21 && newVersion >= 21) {
			// Runs after version 20, since it relies on the uuid and association_uuid columns.
			deleteOrphans(db);
		}
		if (oldVersion < 22 && newVersion >= 22) {
			db.beginTransaction();
			try {
				db.execSQL("CREATE TABLE cache (_id INTEGER PRIMARY KEY AUTOINCREMENT,key TEXT,value TEXT);");
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	/*
	 * Mark exams and tasks without a course, their notifications and notifications without an association as deleted
	 */
	private static void deleteOrphans(final SQLiteDatabase db) {
		// Orphans are marked with is_deleted = 2 rather than 1. Reads filtering is_deleted = 0
		// hide them, and updated_at is left untouched. An exam without a course has its type 0
		// notifications marked along with it.
		Cursor cursor = db.query("exams", new String[]{"uuid"}, "course_uuid IS NULL OR course_uuid = ''", null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String uuid = cursor.getString(cursor.getColumnIndexOrThrow("uuid"));
			ContentValues data = new ContentValues();
			data.put("is_deleted", 2);
			db.update("notifications", data, "type = 0 AND association_uuid = ?", new String[]{uuid});
			db.update("exams", data, "uuid = ?", new String[]{uuid});
			cursor.moveToNext();
		}
		cursor.close();

		// Same for tasks without a course and their type 1 notifications.
		cursor = db.query("tasks", new String[]{"uuid"}, "course_uuid IS NULL OR course_uuid = ''", null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String uuid = cursor.getString(cursor.getColumnIndexOrThrow("uuid"));
			ContentValues data = new ContentValues();
			data.put("is_deleted", 2);
			db.update("notifications", data, "type = 1 AND association_uuid = ?", new String[]{uuid});
			db.update("tasks", data, "uuid = ?", new String[]{uuid});
			cursor.moveToNext();
		}
		cursor.close();

		// Finally, notifications that point at nothing at all are marked the same way.
		cursor = db.query("notifications", new String[]{"uuid"}, "association_uuid IS NULL OR association_uuid = ''", null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String uuid = cursor.getString(cursor.getColumnIndexOrThrow("uuid"));
			ContentValues data = new ContentValues();
			data.put("is_deleted", 2);
			db.update("notifications", data, "uuid = ?", new String[]{uuid});
			cursor.moveToNext();
		}
		cursor.close();
	}
}
