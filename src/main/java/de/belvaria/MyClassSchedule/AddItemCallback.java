/*
 * Lets the add dialog hand the picked course to whichever editor launcher was set on it.
 */
package de.belvaria.MyClassSchedule;

/** Receives the course chosen in the add dialog */
interface AddItemCallback {
	void onCourseChosen(Course course);
}
