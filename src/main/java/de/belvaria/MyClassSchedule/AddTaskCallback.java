/*
 * When a course is picked, starts the task editor in create mode for that course's uuid, launched
 * from the event list.
 */
package de.belvaria.MyClassSchedule;

import android.content.Intent;

/** Opens a new task of the chosen course */
final class AddTaskCallback implements AddItemCallback {
	final EventList list;

	AddTaskCallback(EventList list) {
		this.list = list;
	}

	@Override
	public void onCourseChosen(Course course) {
		Intent intent = new Intent(list, EditTask.class);
		intent.putExtra("action", "create");
		intent.putExtra("courseuuid", course.uuid);
		// The result returns to the list's onActivityResult with request code 5.
		list.startActivityForResult(intent, 5);
	}
}
