/*
 * Takes the task that a done check box was tagged with in getView, and asks the list to toggle its
 * done state through the adapter.
 */
package de.belvaria.MyClassSchedule;

import android.view.View;

/** The done check box of a task row */
final class EventAdapterListener implements View.OnClickListener {
	final EventList list;
	final EventAdapter adapter;

	EventAdapterListener(EventList list, EventAdapter adapter) {
		this.list = list;
		this.adapter = adapter;
	}

	@Override
	public void onClick(View checkBox) {
		list.toggleTaskDone(adapter, (Task) checkBox.getTag());
	}
}
