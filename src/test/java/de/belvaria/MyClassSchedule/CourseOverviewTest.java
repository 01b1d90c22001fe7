/*
 * Robolectric tests that drive CourseOverview and ManageCourse through the Screens helpers and
 * check the results in the database returned by getDatabase. The private helpers create courses
 * and exams directly. The tests cover list rows, adding and editing, refusing an empty name,
 * deleting with dependent rows, the grade summary and the dark theme.
 */
package de.belvaria.MyClassSchedule;

import static de.belvaria.MyClassSchedule.Screens.click;
import static de.belvaria.MyClassSchedule.Screens.row;
import static de.belvaria.MyClassSchedule.Screens.runEditor;
import static de.belvaria.MyClassSchedule.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CourseOverviewTest {
	private TimetableDatabase db;

	@Before
	public void setUp() {
		// Robolectric gives each test its own application, and getDatabase opens a new database
		// whenever that context changes.
		db = TimetableActivity.getDatabase(RuntimeEnvironment.getApplication());
	}

	private String course(String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		// addCourse returns the new id, and reading the row back gives its uuid, which the tests
		// use to link exams, lessons and tasks.
		return db.getCourse(db.addCourse(values)).uuid;
	}

	private void exam(String course, float mark, float weight, boolean counted) {
		ContentValues values = new ContentValues();
		values.put("mark", mark);
		values.put("weight", weight);
		values.put("include_in_average", counted);
		db.addExam(course, values);
	}

	private CourseOverview open() {
		return Screens.start(CourseOverview.class, new Intent());
	}

	private static ListView list(CourseOverview overview) {
		return (ListView) overview.findViewById(R.id.course_list);
	}

	private static void name(ManageCourse editor, String name) {
		((EditText) editor.findViewById(R.id.nameEdit)).setText(name);
		editor.findViewById(R.id.saveButton).performClick();
	}

	@Test
	public void listShowsNameAndTeacher() {
		String maths = course("Maths");
		ContentValues teacher = new ContentValues();
		teacher.put("name", "Smith");
		ContentValues lesson = new ContentValues();
		lesson.put("teacher_uuid", db.getTeacher(db.addTeacher(teacher)).uuid);
		// The teacher reaches the row only through a lesson of the course that names the teacher's
		// uuid.
		db.addHour(maths, lesson);

		View row = row(list(open()), 0);
		assertEquals("Maths", text(row, R.id.courseName));
		assertEquals("Smith", text(row, R.id.teacherName));
	}

	@Test
	public void addButtonAndMenuItemAddACourse() {
		CourseOverview overview = open();
		((ListManager) list(overview)).addButton.performClick();
		// The footer button and the menu item each open the editor; the rows are then asserted in
		// alphabetical order.
		runEditor(overview, ManageCourse.class, editor -> name(editor, "Maths"));
		Screens.menu(overview, R.id.addButton);
		runEditor(overview, ManageCourse.class, editor -> name(editor, "Art"));

		assertEquals("Art", text(row(list(overview), 0), R.id.courseName));
		assertEquals("Maths", text(row(list(overview), 1), R.id.courseName));
	}

	@Test
	public void rowOpensTheCourseAndTheEditShows() {
		course("Maths");
		CourseOverview overview = open();
		click(list(overview), 0);
		runEditor(overview, ManageCourse.class, editor -> {
			// The editor opened from a row must show the stored name before it is changed.
			assertEquals("Maths", ((EditText) editor.findViewById(R.id.nameEdit)).getText().toString());
			name(editor, "Algebra");
		});
		assertEquals("Algebra", text(row(list(overview), 0), R.id.courseName));
	}

	@Test
	public void emptyNameIsRefused() {
		CourseOverview overview = open();
		Screens.menu(overview, R.id.addButton);
		// A blank name must leave the editor open, show the error and store no course.
		ManageCourse editor = runEditor(overview, ManageCourse.class, e -> name(e, " "));
		assertFalse(editor.isFinishing());
		assertEquals(editor.getString(R.string.error_no_name), ShadowToast.getTextOfLatestToast());
		assertEquals(0, db.countCourses());
	}

	@Test
	public void deleteRemovesTheCourseAndMarksItsRows() {
		String maths = course("Maths");
		db.addHour(maths);
		db.addExam(maths);
		db.addTask(maths);
		CourseOverview overview = open();
		Screens.longPressAndPick(list(overview), 0, overview.getString(R.string.delete));

		// Deleting a course must also remove its lessons, exams and tasks, and the empty list then
		// shows the no-course text.
		assertEquals(0, db.countCourses());
		assertEquals(0, db.countHours());
		assertEquals(0, db.getExams(maths).length);
		assertEquals(0, db.getTaskCursor(maths).getCount());
		assertTrue(text(overview.getWindow().getDecorView(), R.id.addButtonText)
			.startsWith(overview.getString(R.string.info_no_course)));
	}

	@Test
	public void gradeSummaryShowsTheAverageOfGradedCourses() {
		String maths = course("Maths");
		// Maths counts (2·1 + 4·3) / 4 = 3.5, since its uncounted exam is ignored; Art gives 2.0.
		// Music has no grade and is left out, so the average is (3.5 + 2) / 2 = 2.75.
		exam(maths, 2f, 1f, true);
		exam(maths, 4f, 3f, true);
		exam(maths, 1f, 1f, false);
		exam(course("Art"), 2f, 1f, true);
		course("Music");

		CourseOverview overview = open();
		assertEquals(View.VISIBLE, overview.findViewById(R.id.gradeSummaryLayout).getVisibility());
		assertEquals("2.75", text(overview.getWindow().getDecorView(), R.id.averageGrade));
	}

	@Test
	public void withoutGradesTheSummaryIsHidden() {
		CourseOverview overview = open();
		assertEquals(View.GONE, overview.findViewById(R.id.gradeSummaryLayout).getVisibility());
		// With no courses, the footer text is the no-course message and the request to add one,
		// joined by a newline.
		assertEquals(overview.getString(R.string.info_no_course) + "\n" + overview.getString(R.string.request_add_course),
			text(overview.getWindow().getDecorView(), R.id.addButtonText));
	}

	@Test
	public void bothScreensOpenInTheDarkTheme() {
		// The theme is stored before any screen starts, because it is read only when a screen is
		// created.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putString("themePreference", "1").commit();
		CourseOverview courses = open();
		Screens.menu(courses, R.id.addButton);
		HolidayOverview holidays = Screens.start(HolidayOverview.class, new Intent());
		Screens.menu(holidays, R.id.addButton);
		assertFalse(courses.isFinishing() || holidays.isFinishing());
	}
}
