/*
 * Writes a version-1 database by hand under the name the app opens, then opens it through
 * TimetableActivity.getDatabase and reads the course, lesson and exam back. The checks show how
 * old columns map to new ones: hour and minute become minutes after midnight, and a weekday number
 * becomes a day flag. The course's teacher text becomes a teacher record linked to the lesson. The
 * remaining checks cover the color position and the exam's include flag.
 */
package de.belvaria.MyClassSchedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A database of the first version opens at the current one with its rows */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
	@Test
	public void versionOneRowsAreCarriedOver() {
		Application app = RuntimeEnvironment.getApplication();
		// SQLite cannot create a file in a folder that does not exist, so the databases folder is
		// made first.
		app.getDatabasePath("TimetableDatabase").getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("TimetableDatabase"), null);
		old.execSQL("CREATE TABLE courses (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,color INTEGER,color_position INTEGER,teacher TEXT);");
		old.execSQL("CREATE TABLE hours (_id INTEGER PRIMARY KEY AUTOINCREMENT,course INTEGER,from_hour INTEGER,from_minute INTEGER,to_hour INTEGER,to_minute INTEGER,weekday INTEGER,room TEXT);");
		old.execSQL("CREATE TABLE exams (_id INTEGER PRIMARY KEY AUTOINCREMENT,course INTEGER,mark REAL,weight REAL);");
		old.execSQL("INSERT INTO courses VALUES (7, 'Maths', 255, 50, 'Smith')");
		old.execSQL("INSERT INTO hours VALUES (3, 7, 8, 15, 9, 0, 2, 'R1')");
		old.execSQL("INSERT INTO exams VALUES (4, 7, 1.5, 2)");
		// setVersion stores SQLite's user_version, so an SQLiteOpenHelper with a higher version
		// would run its upgrade when it next opens this file.
		old.setVersion(1);
		old.close();

		TimetableDatabase db = TimetableActivity.getDatabase(app);
		Course course = db.getCourse(7);
		assertEquals("Maths", course.name);
		// The stored position 50 comes back as 62, so color positions are remapped rather than
		// copied.
		assertEquals(62, course.colorPosition);

		Cursor cursor = db.getHourCursor(course.uuid);
		Lesson lesson = new Lesson(cursor);
		cursor.close();
		// 8:15 gives 8 * 60 + 15 = 495 minutes, and 9:00 gives 540.
		assertEquals(495, lesson.fromTime);
		assertEquals(540, lesson.toTime);
		// Old weekday 2 becomes monday, which matches Calendar numbering, where Sunday is 1.
		assertEquals(true, lesson.monday);
		assertEquals(false, lesson.sunday);
		assertNotNull(lesson.uuid);
		assertEquals("Smith", db.getTeacherByUuid(lesson.teacherUuid).name);

		Exam exam = db.getExams(course.uuid)[0];
		assertEquals(1.5f, exam.mark, 0);
		// The old exam row has no include column, yet it comes back included in the average.
		assertEquals(true, exam.includeInAverage);
	}
}
