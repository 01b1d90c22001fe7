package de.belvaria.MyClassSchedule;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Creates a task of the course "courseuuid" (action "create") or edits the task "taskuuid"
 * (action "edit"): its text, due day and done state. Saving returns result 1.
 */
public class EditTask extends SherlockActivity {
	private Task task;

	@Override
	public void onCreate(Bundle state) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (Integer.valueOf(prefs.getString("themePreference", "0")) == 1)
			setTheme(R.style.ThemeDark);
		super.onCreate(state);
		setContentView(R.layout.edit_task);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Bundle extras = getIntent().getExtras();
		if ("edit".equals(extras.getString("action"))) {
			task = TimetableActivity.getDatabase(this).getTaskByUuid(extras.getString("taskuuid"));
			((EditText) findViewById(R.id.textEdit)).setText(task.text);
			EditHoliday.setDate((DatePicker) findViewById(R.id.datePicker), task.dateTime);
			((CheckBox) findViewById(R.id.doneCheckBox)).setChecked(task.done);
		}
	}

	/** Save button: a task needs a text */
	public void onSave(View view) {
		String text = ((EditText) findViewById(R.id.textEdit)).getText().toString().trim();
		if (text.length() == 0) {
			Toast.makeText(this, R.string.error_no_text, Toast.LENGTH_SHORT).show();
			return;
		}

		TimetableDatabase db = TimetableActivity.getDatabase(this);
		long day = EditHoliday.getDate((DatePicker) findViewById(R.id.datePicker));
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
