/*
 * Forwards a click on the course list's add button to the course overview's onAdd, which decides
 * what adding does.
 */
package de.belvaria.MyClassSchedule;

import android.view.View;

/** For clicks on the add button of the course list */
final class AddCourseClickListener implements View.OnClickListener {
	final CourseOverview overview;

	AddCourseClickListener(CourseOverview overview) {
		this.overview = overview;
	}

	@Override
	public void onClick(View view) {
		overview.onAdd();
	}
}
