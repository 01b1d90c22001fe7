/*
 * Turns the loaded list items into rows of three kinds. A separator becomes a full date heading, a
 * task becomes a row whose check box reports clicks to itemListener, and an exam becomes a row
 * showing its name. Each kind has its own layout, and headings can't be clicked.
 */
package de.belvaria.MyClassSchedule;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/** Rows of the task and exam list: a day heading, a task with its done box, or an exam */
final class EventAdapter extends ArrayAdapter<ListItems.Item> {
	/**
	 * This listener is attached to every task's check box; set it before rows are drawn, or the
	 * boxes get no listener.
	 */
	EventAdapterListener itemListener;

	EventAdapter(EventList list, ArrayList<ListItems.Item> items) {
		super(list, 0, items);
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		ListItems.Item item = getItem(position);
		// The type numbers index the layouts array in getView, and they let the list hand back for
		// reuse only a view of the same kind.
		return item instanceof ListItems.SeparatorItem ? 0 : item instanceof ListItems.TaskItem ? 1 : 2;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ListItems.Item item = getItem(position);
		int[] layouts = {R.layout.event_separator, R.layout.event_task_row, R.layout.event_exam_row};
		if (view == null)
			view = LayoutInflater.from(getContext()).inflate(layouts[getItemViewType(position)], parent, false);

		if (item instanceof ListItems.SeparatorItem) {
			DateFormat format = DateFormat.getDateInstance(DateFormat.FULL);
			// Formatting in GMT shows the day that the heading's 00:00 GMT value marks, whatever
			// the device's time zone is.
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			((TextView) view).setText(format.format(new Date(((ListItems.SeparatorItem) item).day * 1000)));
		} else if (item instanceof ListItems.TaskItem) {
			Task task = ((ListItems.TaskItem) item).data;
			CheckBox done = (CheckBox) view.findViewById(R.id.doneCheckBox);
			done.setChecked(task.done);
			// The tag carries this row's task to the listener, because a reused box can show
			// another task later.
			done.setTag(task);
			done.setOnClickListener(itemListener);
			((TextView) view.findViewById(R.id.eventText)).setText(task.text);
		} else {
			((TextView) view.findViewById(R.id.eventText)).setText(((ListItems.ExamItem) item).data.name);
		}
		return view;
	}
}
