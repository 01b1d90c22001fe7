/*
 * Tests the EventList screen against a real TimetableDatabase under Robolectric. setUp stores one
 * course, add puts tasks and exams on days counted from today, and open starts the screen and
 * waits in loaded until every requested page has arrived. rows then turns the list into a short
 * string that one assert can check. Adding goes through pickCourse, which answers the course
 * dialog, and Screens.runEditor, which runs the editor the list started and returns its result.
 * loaded has to run again after that, or rows would still show the old data. JUnit builds a new
 * instance for each test, so each test gets its own course from setUp.
 */
package de.belvaria.MyClassSchedule;

import static de.belvaria.MyClassSchedule.Screens.runEditor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventListTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final TimetableDatabase db = TimetableActivity.getDatabase(app);
	/**
	 * EventLoader.today() in whole seconds, the unit the date_time column takes here, so add can
	 * shift it by whole days of 86400 seconds.
	 */
	private final long today = EventLoader.today().getTimeInMillis() / 1000;
	private String course;

	@Before
	public void setUp() {
		ContentValues values = new ContentValues();
		values.put("name", "Maths");
		// Tasks and exams are linked to the course through this uuid when add stores them.
		course = db.getCourse(db.addCourse(values)).uuid;
	}

	private void add(boolean exam, String name, int inDays) {
		ContentValues values = new ContentValues();
		// Exams keep their title under name and tasks under text, the same split rows reads back;
		// for example inDays 20 stores today + 1,728,000 seconds.
		values.put(exam ? "name" : "text", name);
		values.put("date_time", today + inDays * 86400);
		if (exam)
			db.addExam(course, values);
		else {
			// Tasks are stored as not done, since done tasks are left out of the task queries the
			// list shows.
			values.put("done", false);
			db.addTask(course, values);
		}
	}

	/** Waits until the pages that the list asks for are loaded */
	private static void loaded(EventList list) {
		// Loading repeats while listState.pagingToken is non-null, so pages beyond the first load
		// too; that is how e20, twenty days out, appears in the first test.
		do {
			try {
				// Any exception from get() is rethrown as an AssertionError, so the test fails and
				// reports the loader's cause.
				list.eventLoader.get();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			// Idling the main looper applies the results posted to the UI thread before the token
			// is checked again.
			shadowOf(Looper.getMainLooper()).idle();
		} while (list.listState.pagingToken != null);
	}

	private EventList open(String action) {
		// A null action opens the plain list, while an add action makes the screen ask for a
		// course right away.
		EventList list = Screens.start(EventList.class, new Intent(action));
		loaded(list);
		return list;
	}

	private static ListView listView(EventList list) {
		return (ListView) list.findViewById(R.id.listView);
	}

	/** The rows as text: a "|" for each heading, else the task text or exam name */
	private static String rows(EventList list) {
		StringBuilder rows = new StringBuilder();
		ListView lv = listView(list);
		// getCount includes the headings, so these positions match the ones tests pass to
		// Screens.click and longPressAndPick.
		for (int i = 0; i < lv.getCount(); i++) {
			Object item = lv.getItemAtPosition(i);
			rows.append(item instanceof ListItems.TaskItem ? ((ListItems.TaskItem) item).data.text
				: item instanceof ListItems.ExamItem ? ((ListItems.ExamItem) item).data.name : "|");
		}
		return rows.toString();
	}

	/** Picks the first course in the add dialog, or returns the dialog's message */
	private static String pickCourse(EventList list) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's content has one child: a TextView when it only shows a message, or a
		// ListView of courses.
		View content = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		if (content instanceof TextView)
			return ((TextView) content).getText().toString();
		((ListView) content).performItemClick(null, 0, 0);
		return null;
	}

	@Test
	public void listGroupsTheComingDaysAndScrollingLoadsMore() {
		add(false, "t1", 1);
		add(true, "e0", 0);
		add(false, "t0", 0);
		add(true, "e20", 20);
		// The events are added out of order, yet the rows read heading, t0, e0 for today, then
		// heading and t1, then heading and e20. The list groups by day and puts a task before an
		// exam within a day.
		EventList list = open(null);
		// All rows show, so the days after the first page are loaded too
		assertEquals("|t0e0|t1|e20", rows(list));
		assertEquals(View.GONE, list.findViewById(R.id.emptyView).getVisibility());
	}

	@Test
	public void withNothingTheEmptyViewShows() {
		// With no events the empty view is visible, unlike the first test where it is GONE.
		assertEquals(View.VISIBLE, open(null).findViewById(R.id.emptyView).getVisibility());
	}

	@Test
	public void addingATaskFromTheMenuAndAnExamFromTheIntent() {
		EventList list = open(null);
		Screens.menu(list, R.id.addTaskButton);
		// The return value is ignored because the course from setUp exists, so the list branch
		// runs.
		pickCourse(list);
		runEditor(list, EditTask.class, editor -> {
			((EditText) editor.findViewById(R.id.textEdit)).setText("Homework");
			// setDate takes seconds, the same unit as today.
			EditorActivity.setDate((DatePicker) editor.findViewById(R.id.datePicker), today);
			editor.findViewById(R.id.saveButton).performClick();
		});
		// The list reloads when the editor's result arrives, so the test waits for loading again.
		loaded(list);
		assertEquals("|Homework", rows(list));

		// A new screen started with the add-exam action asks for the course directly, without the
		// menu.
		list = open("de.belvaria.MyClassSchedule.ACTION_ADD_EXAM");
		pickCourse(list);
		runEditor(list, EditExam.class, editor -> {
			((EditText) editor.findViewById(R.id.nameEdit)).setText("Test");
			EditorActivity.setDate((DatePicker) editor.findViewById(R.id.datePicker), today + 86400);
			((EditText) editor.findViewById(R.id.markEdit)).setText("2.5");
			((EditText) editor.findViewById(R.id.weightEdit)).setText("2");
			editor.findViewById(R.id.saveButton).performClick();
		});
		loaded(list);
		assertEquals("|Homework|Test", rows(list));
		// With a single exam the course grade equals its mark of 2.5, whatever its weight of 2.
		assertEquals(2.5f, ManageCourse.getCourseGrade(app, db.getAllCourses()[0].id), 0);
		assertEquals(2f, db.getExams(course)[0].weight, 0);
	}

	@Test
	public void addingNeedsACourseAndAText() {
		EventList list = open("de.belvaria.MyClassSchedule.ACTION_ADD_TASK");
		pickCourse(list);
		// Saving with empty text keeps the editor open with error_no_text; it is not finishing, so
		// runEditor sends no result back.
		EditTask editor = runEditor(list, EditTask.class, e -> e.findViewById(R.id.saveButton).performClick());
		assertFalse(editor.isFinishing());
		assertEquals(app.getString(R.string.error_no_text), ShadowToast.getTextOfLatestToast());

		// With the only course deleted, the picker shows a message instead of a list, and
		// pickCourse returns that message.
		db.deleteCourse(course);
		Screens.menu(list, R.id.addExamButton);
		assertEquals(app.getString(R.string.info_add_course_first), pickCourse(list));
	}

	@Test
	public void rowsOpenTheirEditorsAndTheCheckBoxMarksATaskDone() {
		add(false, "t0", 0);
		add(true, "e0", 0);
		EventList list = open(null);
		// Position 0 is today's heading, 1 is task t0 and 2 is exam e0, following the
		// task-before-exam order.
		Screens.click(listView(list), 1);
		runEditor(list, EditTask.class, editor ->
			assertEquals("t0", ((EditText) editor.findViewById(R.id.textEdit)).getText().toString()));
		Screens.click(listView(list), 2);
		runEditor(list, EditExam.class, editor ->
			assertEquals("e0", ((EditText) editor.findViewById(R.id.nameEdit)).getText().toString()));

		// The checkbox works on the row itself without opening an editor; the task query for today
		// is then empty because done tasks are excluded.
		Screens.row(listView(list), 1).findViewById(R.id.doneCheckBox).performClick();
		assertTrue(db.getTasksInRange(EventLoader.today(), 1).isEmpty());
	}

	@Test
	public void deletingLeavesNoTwoHeadingsInARow() {
		add(false, "t0", 0);
		add(true, "e1", 1);
		EventList list = open(null);
		// The rows start as "|t0|e1". Deleting t0 must also remove today's heading, which is now
		// empty, leaving "|e1" rather than "||e1".
		Screens.longPressAndPick(listView(list), 1, app.getString(R.string.delete));
		assertEquals("|e1", rows(list));
		// Row 1 is now e1; after deleting it the course has no exam or task left.
		Screens.longPressAndPick(listView(list), 1, app.getString(R.string.delete));
		assertEquals(0, db.getExams(course).length + db.getTaskCursor(course).getCount());
	}

	@Test
	public void bannerShowsOnlyAfterTheTrialWithoutAPurchase() {
		// During the trial the layout's first child is not an AdView; after
		// TimetableActivityTest.endTrial, a newly opened list puts an AdView first.
		LinearLayout layout = (LinearLayout) open(null).findViewById(R.id.linearLayout);
		assertFalse(layout.getChildAt(0) instanceof AdView);
		TimetableActivityTest.endTrial(app);
		layout = (LinearLayout) open(null).findViewById(R.id.linearLayout);
		assertTrue(layout.getChildAt(0) instanceof AdView);
	}
}
