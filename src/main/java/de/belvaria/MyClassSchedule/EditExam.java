/*
 * Editor screen for one exam. In edit mode it loads the exam by uuid and fills the fields. onSave
 * either inserts a new exam for the intent's course or writes the changed exam back, then finishes
 * with result 1. Which of the two happens follows from the exam field, which stays null unless
 * setUp saw the edit action.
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
 * Creates an exam of the course "courseuuid" (action "create") or edits the exam "examuuid"
 * (action "edit"): its name, day, mark, weight and whether it counts in the average. Saving
 * returns result 1.
 */
public class EditExam extends EditorActivity {
	private Exam exam;

	@Override
	public void onCreate(Bundle state) {
		// setUp runs the activity's creation and sets the layout, so the fields exist before they
		// are filled.
		if (setUp(state, R.layout.edit_exam)) {
			exam = TimetableActivity.getDatabase(this).getExamByUuid(getIntent().getStringExtra("examuuid"));
			((EditText) findViewById(R.id.nameEdit)).setText(exam.name);
			setDate((DatePicker) findViewById(R.id.datePicker), exam.dateTime);
			((EditText) findViewById(R.id.markEdit)).setText(exam.mark > 0 ? String.valueOf(exam.mark) : "");
			((EditText) findViewById(R.id.weightEdit)).setText(String.valueOf(exam.weight));
			((CheckBox) findViewById(R.id.averageCheckBox)).setChecked(exam.includeInAverage);
		}
	}

	/** The number in a field; 0 when it is empty */
	private float getNumber(int fieldId) {
		// The text is trimmed, so " 2.5 " gives 2.5. An empty field gives 0, which the editor
		// shows as an empty mark again when it reopens.
		String text = ((EditText) findViewById(fieldId)).getText().toString().trim();
		return text.length() == 0 ? 0f : Float.parseFloat(text);
	}

	/** Save button: an exam needs a name */
	public void onSave(View view) {
		String name = getRequiredText(R.id.nameEdit, R.string.error_no_name);
		if (name.length() == 0)
			return;

		TimetableDatabase db = TimetableActivity.getDatabase(this);
		// The picked day is stored as its 00:00 GMT in seconds, so the exam keeps no time of day.
		long day = getDate((DatePicker) findViewById(R.id.datePicker));
		boolean counted = ((CheckBox) findViewById(R.id.averageCheckBox)).isChecked();
		if (exam == null) {
			ContentValues data = new ContentValues();
			data.put("name", name);
			data.put("date_time", day);
			data.put("mark", getNumber(R.id.markEdit));
			data.put("weight", getNumber(R.id.weightEdit));
			data.put("include_in_average", counted);
			// A new exam gets only these five columns plus the course uuid from the intent.
			db.addExam(getIntent().getStringExtra("courseuuid"), data);
		} else {
			exam.name = name;
			exam.dateTime = day;
			exam.mark = getNumber(R.id.markEdit);
			exam.weight = getNumber(R.id.weightEdit);
			exam.includeInAverage = counted;
			db.updateExam(exam);
		}
		setResult(1);
		finish();
	}

	/**
	 * Deletes by uuid without opening the screen, so any screen holding a Context can call it.
	 */
	static void deleteExam(Context context, String uuid) {
		TimetableActivity.getDatabase(context).deleteExamByUuid(uuid);
	}
}
