package de.belvaria.MyClassSchedule;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Creates a course (action "create") or edits the course with the extra "id" (action "edit").
 * Saving returns result 1.
 */
public class ManageCourse extends SherlockActivity {
	private Course course;

	@Override
	public void onCreate(Bundle state) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (Integer.valueOf(prefs.getString("themePreference", "0")) == 1)
			setTheme(R.style.ThemeDark);
		super.onCreate(state);
		setContentView(R.layout.manage_course);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Bundle extras = getIntent().getExtras();
		if ("edit".equals(extras.getString("action"))) {
			course = TimetableActivity.getDatabase(this).getCourse(extras.getLong("id"));
			((EditText) findViewById(R.id.nameEdit)).setText(course.name);
		}
	}

	/** Save button: a course needs a name */
	public void onSave(View view) {
		String name = ((EditText) findViewById(R.id.nameEdit)).getText().toString().trim();
		if (name.length() == 0) {
			Toast.makeText(this, R.string.error_no_name, Toast.LENGTH_SHORT).show();
			return;
		}

		TimetableDatabase db = TimetableActivity.getDatabase(this);
		if (course == null) {
			ContentValues data = new ContentValues();
			data.put("name", name);
			db.addCourse(data);
		} else {
			course.name = name;
			db.updateCourse(course);
		}
		setResult(1);
		finish();
	}

	/**
	 * Weighted mean mark of the course's exams that count in the average and have a mark; 0 when
	 * there is none.
	 */
	static float getCourseGrade(Context context, long courseId) {
		TimetableDatabase db = TimetableActivity.getDatabase(context);
		float sum = 0f;
		float weights = 0f;
		for (Exam exam : db.getExams(db.getCourse(courseId).uuid)) {
			if (exam.includeInAverage && exam.mark > 0) {
				sum += exam.mark * exam.weight;
				weights += exam.weight;
			}
		}
		return weights > 0 ? sum / weights : 0f;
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
