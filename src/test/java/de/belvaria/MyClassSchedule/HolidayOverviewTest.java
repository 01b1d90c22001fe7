/*
 * Drives the HolidayOverview screen and its EditHoliday editor. Holidays are added through the
 * list's add button or the menu, edited by clicking a row and deleted by long press. Results are
 * checked both on screen and in the holiday table. fill enters a name, first and last day and the
 * shift box, then presses save so the editor's own checks run. The stored ranges are compared with
 * TimetableTest.seconds and used to show that lessons disappear on holiday days.
 */
package de.belvaria.MyClassSchedule;

import static de.belvaria.MyClassSchedule.Screens.row;
import static de.belvaria.MyClassSchedule.Screens.runEditor;
import static de.belvaria.MyClassSchedule.Screens.text;
import static de.belvaria.MyClassSchedule.TimetableTest.day;
import static de.belvaria.MyClassSchedule.TimetableTest.seconds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HolidayOverviewTest {
	private final TimetableDatabase db = TimetableActivity.getDatabase(RuntimeEnvironment.getApplication());

	private static ListView list(HolidayOverview overview) {
		return (ListView) overview.findViewById(R.id.holiday_list);
	}

	/**
	 * DatePicker months count from 0, so both pickers are set in the first month. An empty name is
	 * still saved through the button, so the refusal path can be tested.
	 */
	private static void fill(EditHoliday editor, String name, int firstDay, int lastDay, boolean shift) {
		((EditText) editor.findViewById(R.id.nameEdit)).setText(name);
		((DatePicker) editor.findViewById(R.id.startDatePicker)).updateDate(2026, 0, firstDay);
		((DatePicker) editor.findViewById(R.id.endDatePicker)).updateDate(2026, 0, lastDay);
		((CheckBox) editor.findViewById(R.id.shiftCheckBox)).setChecked(shift);
		editor.findViewById(R.id.saveButton).performClick();
	}

	@Test
	public void addedHolidayIsListedAndHidesItsDays() {
		db.addCourse();
		ContentValues lesson = new ContentValues();
		lesson.put("monday", true);
		lesson.put("start_date", seconds(1, 5));
		lesson.put("end_date", 0);
		// The course gets a Monday lesson from seconds(1, 5) with end_date 0, so any hidden Monday
		// is the holiday's doing.
		db.addHour(db.getAllCourses()[0].uuid, lesson);
		HolidayOverview overview = Screens.start(HolidayOverview.class, new Intent());
		// With no holidays, the add button text begins with info_no_holiday.
		assertTrue(text(overview.getWindow().getDecorView(), R.id.addButtonText)
			.startsWith(overview.getString(R.string.info_no_holiday)));

		((ListManager) list(overview)).addButton.performClick();
		// The list view is itself a ListManager, and its addButton starts EditHoliday; fill saves
		// days 12 to 18 with shift on.
		runEditor(overview, EditHoliday.class, editor -> fill(editor, "Break", 12, 18, true));

		assertEquals("Break", text(row(list(overview), 0), R.id.text1));
		Holiday holiday = new Holiday(db.getHolidayCursor());
		assertEquals(seconds(1, 12), holiday.startDate);
		// The end is stored as the last second of the last day: the start of day 18 plus 86399,
		// one second less than a full day of 86400.
		assertEquals(seconds(1, 18) + 86399, holiday.endDate);
		assertTrue(holiday.shift);
		// Day 12 falls inside the break, so no lesson is returned; day 19, the first day after it,
		// has the Monday lesson again.
		assertEquals(0, db.getHoursForDate(day(1, 12), overview).length);
		assertEquals(1, db.getHoursForDate(day(1, 19), overview).length);
	}

	@Test
	public void rowEditsAndLongPressDeletes() {
		ContentValues values = new ContentValues();
		values.put("name", "Break");
		values.put("start_date", seconds(1, 12));
		// The stored holiday covers only day 12, from its start to its last second.
		values.put("end_date", seconds(1, 12) + 86399);
		db.addHoliday(values);
		HolidayOverview overview = Screens.start(HolidayOverview.class, new Intent());

		Screens.click(list(overview), 0);
		runEditor(overview, EditHoliday.class, editor -> {
			// The editor's start picker is filled from the stored start date.
			assertEquals(12, ((DatePicker) editor.findViewById(R.id.startDatePicker)).getDayOfMonth());
			fill(editor, "Winter", 12, 13, false);
		});
		assertEquals("Winter", text(row(list(overview), 0), R.id.text1));
		// Shortening the range to days 12 and 13 stores the last second of day 13 as the end.
		assertEquals(seconds(1, 13) + 86399, new Holiday(db.getHolidayCursor()).endDate);

		Screens.longPressAndPick(list(overview), 0, overview.getString(R.string.delete));
		assertEquals(0, db.getHolidayCursor().getCount());
		// After the only holiday is deleted, the adapter still reports one row.
		assertTrue(list(overview).getAdapter().getCount() == 1);
	}

	@Test
	public void emptyNameIsRefused() {
		HolidayOverview overview = Screens.start(HolidayOverview.class, new Intent());
		// The menu item opens the same editor as the list's add button.
		Screens.menu(overview, R.id.addButton);
		EditHoliday editor = runEditor(overview, EditHoliday.class, e -> fill(e, "", 12, 12, false));
		// The editor stays open, so runEditor returns no result, and the toast shows
		// error_no_name.
		assertFalse(editor.isFinishing());
		assertEquals(editor.getString(R.string.error_no_name), ShadowToast.getTextOfLatestToast());
	}
}
