/*
 * Tests TimetableDatabase's queries directly, without screens. setUp opens the app database and
 * adds a course. exam and task add rows to it through values and return their uuid. Each test
 * compares query results, often flattened into one string by names. Dates come from
 * TimetableTest.seconds and day, so each range is read in their (3, 2)-style terms.
 */
package de.belvaria.MyClassSchedule;

import static de.belvaria.MyClassSchedule.TimetableTest.day;
import static de.belvaria.MyClassSchedule.TimetableTest.seconds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class QueriesTest {
	private TimetableDatabase db;
	private String course;

	/**
	 * Arguments alternate key and value, and every value is stored as its String.valueOf text, so
	 * values("done", 0) puts "0"; an odd count fails at pairs[i + 1].
	 */
	private static ContentValues values(Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2)
			values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		return values;
	}

	private String exam(String name, long dateTime) {
		return db.getExam(db.addExam(course, values("name", name, "date_time", dateTime))).uuid;
	}

	private String task(String text, long dateTime, int done) {
		return db.getTask(db.addTask(course, values("text", text, "date_time", dateTime, "done", done))).uuid;
	}

	/**
	 * Exams add their name and every other record is cast to Task for its text, in the list's
	 * order.
	 */
	private static String names(LinkedList<? extends Record> records) {
		StringBuilder names = new StringBuilder();
		for (Record record : records)
			names.append(record instanceof Exam ? ((Exam) record).name : ((Task) record).text);
		return names.toString();
	}

	@Before
	public void setUp() {
		db = TimetableActivity.getDatabase(RuntimeEnvironment.getApplication());
		course = db.getCourse(db.addCourse(values("name", "Maths"))).uuid;
	}

	@Test
	public void examsAndTasksInARangeNextAndOverdue() {
		// The seven-day range from day(3, 2) holds e1 and e2 but not e3 on (3, 9), and t1 and t2
		// but not the done task; "late" on (2, 27) is the only overdue undone task.
		exam("e1", seconds(3, 2) + 3600);
		exam("e2", seconds(3, 4));
		exam("e3", seconds(3, 9));
		task("late", seconds(2, 27), 0);
		task("t1", seconds(3, 2) + 60, 0);
		task("done", seconds(3, 3), 1);
		task("t2", seconds(3, 5), 0);

		assertEquals("e1e2", names(db.getExamsInRange(day(3, 2), 7)));
		assertEquals("t1t2", names(db.getTasksInRange(day(3, 2), 7)));
		assertEquals("late", names(db.getOverdueTasks(day(3, 2))));
		// The next undone task skips the done one. e1 counts from its own day, e2 is next after
		// (3, 3), and nothing comes after (3, 10).
		assertEquals("t1", db.getNextUndoneTask(day(3, 2)).text);
		assertEquals("e2", db.getNextExam(day(3, 3)).name);
		assertEquals("e1", db.getFirstExamFrom(day(3, 2)).name);
		assertNull(db.getNextExam(day(3, 10)));
	}

	@Test
	public void holidaysNextOnAndInCursorOrder() {
		// Holidays are placed relative to now in seconds: two in the past, one 10 to 12 days ahead
		// and one 40 to 50 days ahead.
		long now = System.currentTimeMillis() / 1000;
		db.addHoliday(values("name", "past", "start_date", now - 30 * 86400, "end_date", now - 20 * 86400));
		db.addHoliday(values("name", "later", "start_date", now + 40 * 86400, "end_date", now + 50 * 86400));
		db.addHoliday(values("name", "soon", "start_date", now + 10 * 86400, "end_date", now + 12 * 86400));
		db.addHoliday(values("name", "older", "start_date", now - 90 * 86400, "end_date", now - 80 * 86400));

		Cursor cursor = db.getHolidayCursor();
		StringBuilder order = new StringBuilder();
		// The cursor arrives already on its first row, so each pass reads before it moves.
		while (!cursor.isAfterLast()) {
			order.append(new Holiday(cursor).name).append(' ');
			cursor.moveToNext();
		}
		cursor.close();
		// Upcoming holidays come first, ordered by start, then past ones with the most recent
		// first.
		assertEquals("soon later past older ", order.toString());

		Calendar at = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		assertEquals("soon", db.getNextHoliday(at).name);
		// Day 11 falls inside "soon"; day 13 is past it, so no holiday is on that day and "later"
		// is next.
		at.setTimeInMillis((now + 11 * 86400) * 1000);
		assertEquals("soon", db.getHolidayOn(at).name);
		at.setTimeInMillis((now + 13 * 86400) * 1000);
		assertNull(db.getHolidayOn(at));
		assertEquals("later", db.getNextHoliday(at).name);
	}

	@Test
	public void teachersAreFoundByNameAndTheCoursesOnlyTeacherIsItsMostCommon() {
		String smith = db.getTeacher(db.addTeacher(values("name", "Smith"))).uuid;
		db.addTeacher(values("name", "Smithson"));
		db.addTeacher(values("name", "Jones"));
		db.addHour(course, values("teacher_uuid", smith, "from_time", 480, "to_time", 525));

		// The cursor is read without moveToFirst, so it already sits on its single row: searching
		// "Smith" returns Smithson, not the teacher named exactly Smith.
		Cursor found = db.searchTeachers("Smith");
		assertEquals(1, found.getCount());
		assertEquals("Smithson", found.getString(found.getColumnIndexOrThrow("name")));
		found.close();
		// Smith, the only teacher on the course's hours, is its most common teacher.
		assertEquals(smith, db.getMostCommonTeacherUuid(course));
	}

	@Test
	public void lessonLengthFirstStartAndLastEnd() {
		// Three 45-minute hours start at 480, 500 and 510 minutes; the earliest start is 480
		// (8:00) and the latest end is 555 (9:15).
		db.addHour(course, values("from_time", 500, "to_time", 545));
		db.addHour(course, values("from_time", 480, "to_time", 525));
		db.addHour(course, values("from_time", 510, "to_time", 555));

		assertEquals(45, db.getMostCommonHourLength());
		assertEquals(480, db.getFirstStartHour(8, -1));
		assertEquals(555, db.getLastEndHour(9, -1));
		assertEquals(480, db.getFirstStartTime(-1));
	}

	@Test
	public void mostlyNotifiedNeedsSixOfTheLastTenExams() {
		// Ten exams with the last five notified, so 5 of 10 is not enough.
		for (int i = 0; i < 10; i++) {
			String uuid = exam("e" + i, seconds(3, 1));
			if (i >= 5)
				db.addNotification(0, uuid);
		}
		assertFalse(db.isMostlyNotified(0));
		// An eleventh notified exam makes e5 to e10, six of the latest ten, notified.
		db.addNotification(0, exam("e10", seconds(3, 1)));
		assertTrue(db.isMostlyNotified(0));
	}

	@Test
	public void deletingACourseMarksItsHoursExamsTasksAndNotifications() {
		db.addHour(course, values("from_time", 480, "to_time", 525));
		String exam = exam("e", seconds(3, 1));
		String task = task("t", seconds(3, 1), 0);
		db.addNotification(0, exam);
		db.addNotification(1, task);

		db.deleteCourse(course);

		// The rows are kept and flagged: in each table the row count equals the sum of is_deleted,
		// which holds for 0/1 flags only when all are 1. An empty table's NULL sum reads as 0
		// through getInt.
		for (String table : new String[]{"courses", "hours", "exams", "tasks", "notifications"}) {
			Cursor cursor = db.getReadableDatabase().rawQuery("SELECT COUNT(*), SUM(is_deleted) FROM " + table, null);
			cursor.moveToFirst();
			assertEquals(table, cursor.getInt(0), cursor.getInt(1));
			cursor.close();
		}
		// countCourses skips flagged courses.
		assertEquals(0, db.countCourses());
	}
}
