/*
 * Lists every course by name in a dialog. Tapping a row closes the dialog and passes that course
 * to the callback, which then opens an editor. With no courses, the dialog shows only a hint text
 * and offers no rows. The callback field has to be set before a row can be clicked.
 */
package de.belvaria.MyClassSchedule;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/** Lists the courses; the chosen one goes to the callback. Without a course it asks for one. */
final class AddItemDialog extends Dialog implements AdapterView.OnItemClickListener {
	AddItemCallback callback;
	/**
	 * Filled in onCreate in the same order as the names shown, so a row's position indexes it
	 * directly.
	 */
	private Course[] courses;

	AddItemDialog(EventList list) {
		super(list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		courses = TimetableActivity.getDatabase(getContext()).getAllCourses();
		if (courses.length == 0) {
			TextView message = new TextView(getContext());
			message.setPadding(16, 16, 16, 16);
			message.setText(R.string.info_add_course_first);
			setContentView(message);
			return;
		}

		String[] names = new String[courses.length];
		for (int i = 0; i < courses.length; i++)
			names[i] = courses[i].name;
		ListView courseList = new ListView(getContext());
		courseList.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
		courseList.setOnItemClickListener(this);
		setContentView(courseList);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The dialog is closed first, so the editor the callback starts opens over the list and
		// not over the dialog.
		dismiss();
		callback.onCourseChosen(courses[position]);
	}
}
