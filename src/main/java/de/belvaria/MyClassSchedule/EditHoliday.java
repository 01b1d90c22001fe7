/*
 * Editor screen for one holiday. In edit mode it loads the holiday by the id extra and fills the
 * name, both days and the shift box. onSave inserts a new holiday or writes the changed one back,
 * then finishes with result 1. A null holiday field means create mode.
 */
package de.belvaria.MyClassSchedule;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;

/**
 * Creates a holiday (action "create") or edits the holiday with the extra "id" (action "edit").
 * The first day is stored as its 00:00 GMT in seconds, the last day as its 00:00 GMT + 86399.
 * Saving returns result 1.
 */
public class EditHoliday extends EditorActivity {
	private Holiday holiday;

	@Override
	public void onCreate(Bundle state) {
		if (setUp(state, R.layout.edit_holiday)) {
			// A missing id extra is read as 0.
			holiday = TimetableActivity.getDatabase(this).getHoliday(getIntent().getLongExtra("id", 0));
			((EditText) findViewById(R.id.nameEdit)).setText(holiday.name);
			setDate((DatePicker) findViewById(R.id.startDatePicker), holiday.startDate);
			// endDate includes the extra 86399 seconds, but setDate reads only the day, so the
			// chosen last day shows again.
			setDate((DatePicker) findViewById(R.id.endDatePicker), holiday.endDate);
			((CheckBox) findViewById(R.id.shiftCheckBox)).setChecked(holiday.shift);
		}
	}

	/** Save button: a holiday needs a name */
	public void onSave(View view) {
		String name = getRequiredText(R.id.nameEdit, R.string.error_no_name);
		if (name.length() == 0)
			return;

		TimetableDatabase db = TimetableActivity.getDatabase(this);
		boolean shift = ((CheckBox) findViewById(R.id.shiftCheckBox)).isChecked();
		if (holiday == null) {
			ContentValues data = new ContentValues();
			data.put("name", name);
			data.put("start_date", getDate((DatePicker) findViewById(R.id.startDatePicker)));
			// Adding 86399, one second short of a day, moves the end to the last second of the
			// chosen day. Picking 2 January 1970 gives 86400 + 86399 = 172799.
			data.put("end_date", getDate((DatePicker) findViewById(R.id.endDatePicker)) + 86399);
			data.put("shift", shift);
			db.addHoliday(data);
		} else {
			holiday.name = name;
			holiday.startDate = getDate((DatePicker) findViewById(R.id.startDatePicker));
			holiday.endDate = getDate((DatePicker) findViewById(R.id.endDatePicker)) + 86399;
			holiday.shift = shift;
			db.updateHoliday(holiday);
		}
		setResult(1);
		finish();
	}

	static void deleteHoliday(Context context, long id) {
		TimetableActivity.getDatabase(context).deleteHoliday(id);
	}
}
