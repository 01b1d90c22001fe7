/*
 * For a cursor adapter, the item at a position is the cursor moved to that row. It is turned into
 * a Course and handed to the overview for editing, and other item types are ignored.
 */
package de.belvaria.MyClassSchedule;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

/** A course row opens the course */
final class CourseItemClickListener implements AdapterView.OnItemClickListener {
	final CourseOverview overview;

	CourseItemClickListener(CourseOverview overview) {
		this.overview = overview;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (item instanceof Cursor)
			overview.editCourse(new Course((Cursor) item));
	}
}
