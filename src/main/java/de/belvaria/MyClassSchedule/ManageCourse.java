/*
 * Editor screen for one course that is shared by creating and editing. The screen loads the course
 * only when setUp succeeds, and the save handler then adds a new row or updates the loaded one. It
 * also holds the static weighted-mean grade calculation used for courses.
 */
package de.belvaria.MyClassSchedule;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Creates a course (action "create") or edits the course with the extra "id" (action "edit").
 * Saving returns result 1.
 */
public class ManageCourse extends EditorActivity {
	/**
	 * Stays null while creating, and onSave uses that null to choose between adding and updating.
	 */
	private Course course;

	@Override
	public void onCreate(Bundle state) {
		if (setUp(state, R.layout.manage_course)) {
			course = TimetableActivity.getDatabase(this).getCourse(getIntent().getLongExtra("id", 0));
			((EditText) findViewById(R.id.nameEdit)).setText(course.name);
		}
	}

	/** Save button: a course needs a name */
	public void onSave(View view) {
		// An empty result means the name was refused, so the save stops without writing or
		// finishing and the editor stays open.
		String name = getRequiredText(R.id.nameEdit, R.string.error_no_name);
		if (name.length() == 0)
			return;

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
			// A mark of 0 or below counts as no mark; an exam of weight 0 adds nothing to either
			// sum.
			if (exam.includeInAverage && exam.mark > 0) {
				sum += exam.mark * exam.weight;
				weights += exam.weight;
			}
		}
		// Marks 2 (weight 1) and 4 (weight 3) give (2 + 12) / 4 = 3.5; with no counted exams the
		// check keeps 0/0 from returning NaN.
		return weights > 0 ? sum / weights : 0f;
	}
}
