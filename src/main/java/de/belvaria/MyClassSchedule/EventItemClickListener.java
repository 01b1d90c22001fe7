/*
 * Opens the editor for the clicked row's task or exam through the list's static helpers. Heading
 * rows are disabled in the adapter and match neither case.
 */
package de.belvaria.MyClassSchedule;

import android.view.View;
import android.widget.AdapterView;

/** A task row opens the task, an exam row the exam */
final class EventItemClickListener implements AdapterView.OnItemClickListener {
	final EventList list;

	EventItemClickListener(EventList list) {
		this.list = list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (item instanceof ListItems.TaskItem)
			EventList.editTask(list, ((ListItems.TaskItem) item).data);
		else if (item instanceof ListItems.ExamItem)
			EventList.editExam(list, ((ListItems.ExamItem) item).data);
	}
}
