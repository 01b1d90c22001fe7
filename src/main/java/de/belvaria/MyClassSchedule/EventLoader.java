/*
 * Builds list rows in the background for one or more 14-day pages starting at the list's load
 * offset. Back on the UI thread, it appends them to the adapter and moves the offset forward. The
 * list's paging token marks the running load: it is set on creation and cleared when the result
 * lands. A result from a load that is no longer the token is dropped.
 */
package de.belvaria.MyClassSchedule;

import android.os.AsyncTask;
import android.widget.ListView;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.TimeZone;

/**
 * Loads the next page of days from today: the undone tasks and the exams, merged by date, with
 * a heading before each day.
 */
final class EventLoader extends AsyncTask<Void, Void, LinkedList<ListItems.Item>> {
	static final int PAGE_DAYS = 14;

	final EventList list;
	final EventAdapter adapter;
	/**
	 * Copied at creation, so the background work never reads the list's offset while it changes;
	 * nextOffset is where the following load begins.
	 */
	private final int offset;
	private int nextOffset;

	EventLoader(EventList list, EventAdapter adapter) {
		this.list = list;
		this.adapter = adapter;
		offset = list.loadOffset;
		// Setting the token here, on the UI thread, keeps the scroll listener from starting a
		// second load before this one runs.
		list.listState.pagingToken = this;
	}

	/** Today's date at 00:00 GMT, the way the database stores days */
	static Calendar today() {
		Calendar now = Calendar.getInstance();
		Calendar day = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		day.clear();
		// The device's local date is set as a GMT midnight, so today maps to the day key the
		// database stores.
		day.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		return day;
	}

	@Override
	protected LinkedList<ListItems.Item> doInBackground(Void... params) {
		TimetableDatabase db = TimetableActivity.getDatabase(list);
		LinkedList<ListItems.Item> items = new LinkedList<ListItems.Item>();
		Calendar start = today();
		start.add(Calendar.DAY_OF_YEAR, offset);
		nextOffset = offset;
		// Days without a task or exam are passed over while a later one exists
		do {
			addPage(items, db.getTasksInRange(start, PAGE_DAYS), db.getExamsInRange(start, PAGE_DAYS));
			// For example, offset 0 with nothing in days 0 to 13 but an undone task later gives a
			// second page from day 14, and nextOffset ends at 28.
			start.add(Calendar.DAY_OF_YEAR, PAGE_DAYS);
			nextOffset += PAGE_DAYS;
		} while (items.isEmpty() && (db.getNextUndoneTask(start) != null || db.getFirstExamFrom(start) != null));
		return items;
	}

	/** Merges a page's tasks and exams by date, with a heading before each day */
	private static void addPage(LinkedList<ListItems.Item> items, LinkedList<Task> tasks, LinkedList<Exam> exams) {
		long lastDay = -1;
		while (!tasks.isEmpty() || !exams.isEmpty()) {
			ListItems.Item item;
			long dateTime;
			// On a date tie, the task goes first.
			if (exams.isEmpty() || (!tasks.isEmpty() && tasks.peek().dateTime <= exams.peek().dateTime)) {
				dateTime = tasks.peek().dateTime;
				item = new ListItems.TaskItem(tasks.poll());
			} else {
				dateTime = exams.peek().dateTime;
				item = new ListItems.ExamItem(exams.poll());
			}
			// Rounds down to the day's 00:00, also for times before 1970: 90000 gives 86400, and
			// -3600 gives -86400.
			long day = dateTime - ((dateTime % 86400) + 86400) % 86400;
			if (day != lastDay)
				items.add(new ListItems.SeparatorItem(day));
			lastDay = day;
			items.add(item);
		}
	}

	@Override
	protected void onPostExecute(LinkedList<ListItems.Item> items) {
		ListState state = list.listState;
		// A page the list no longer waits for, after a reload, is dropped
		if (state.pagingToken != this)
			return;
		if (state.needsReload) {
			adapter.clear();
			state.needsReload = false;
		}
		// An empty page changes nothing, so that the list does not ask for the next one again
		list.pendingItems = items;
		if (!list.pendingItems.isEmpty())
			adapter.addAll(list.pendingItems);
		list.pendingItems = null;
		list.loadOffset = nextOffset;
		state.pagingToken = null;
		if (state.restoreOnLoad) {
			((ListView) list.findViewById(R.id.listView)).setSelection(0);
			state.restoreOnLoad = false;
		}
	}
}
