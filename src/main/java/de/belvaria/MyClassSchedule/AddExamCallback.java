/*
 * Once a course is picked in the add dialog, starts the exam editor in create mode for that
 * course's uuid and waits for its result under request code 6.
 */
package de.belvaria.MyClassSchedule;

import android.content.Intent;

/** Opens a new exam of the chosen course */
final class AddExamCallback implements AddItemCallback {
	final EventList list;

	AddExamCallback(EventList list) {
		this.list = list;
	}

	@Override
	public void onCourseChosen(Course course) {
		Intent intent = new Intent(list, EditExam.class);
		intent.putExtra("action", "create");
		intent.putExtra("courseuuid", course.uuid);
		list.startActivityForResult(intent, 6);
	}
}
