/*
 * Editor screen for one task. In edit mode it loads the task by uuid and fills the text, due day
 * and done box. onSave inserts a task for the intent's course or writes the changed task back,
 * then finishes with result 1. A null task field means create mode.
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
 * Creates a task of the course "courseuuid" (action "create") or edits the task "taskuuid"
 * (action "edit"): its text, due day and done state. Saving returns result 1.
 */
public class EditTask extends EditorActivity {
	private Task task;

	@Override
	public void onCreate(Bundle state) {
		if (setUp(state, R.layout.edit_task)) {
			task = TimetableActivity.getDatabase(this).getTaskByUuid(getIntent().getStringExtra("taskuuid"));
			((EditText) findViewById(R.id.textEdit)).setText(task.text);
			setDate((DatePicker) findViewById(R.id.datePicker), task.dateTime);
			((CheckBox) findViewById(R.id.doneCheckBox)).setChecked(task.done);
		}
	}

	/** Save button: a task needs a text */
	public void onSave(View view) {
		// An empty text shows the error toast and keeps the screen open without saving.
		String text = getRequiredText(R.id.textEdit, R.string.error_no_text);
		if (text.length() == 0)
			return;

		TimetableDatabase db = TimetableActivity.getDatabase(this);
		// The due day is stored as its 00:00 GMT in seconds, the same day key the event list
		// groups rows by.
		long day = getDate((DatePicker) findViewById(R.id.datePicker));
		boolean done = ((CheckBox) findViewById(R.id.doneCheckBox)).isChecked();
		if (task == null) {
			ContentValues data = new ContentValues();
			data.put("text", text);
			data.put("date_time", day);
			data.put("done", done);
			db.addTask(getIntent().getStringExtra("courseuuid"), data);
		} else {
			task.text = text;
			task.dateTime = day;
			task.done = done;
			db.updateTask(task);
		}
		setResult(1);
		finish();
	}

	static void deleteTask(Context context, String uuid) {
		TimetableActivity.getDatabase(context).deleteTaskByUuid(uuid);
	}
}
