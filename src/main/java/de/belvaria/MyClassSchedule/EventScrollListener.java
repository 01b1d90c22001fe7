/*
 * Starts an EventLoader when the last row comes into view and the paging token shows that no load
 * is running. The loader sets the token at once, so further scroll calls start nothing. An empty
 * list starts no load from here.
 */
package de.belvaria.MyClassSchedule;

import android.widget.AbsListView;

/** Loads the next days when the last row shows and no load is running */
final class EventScrollListener implements AbsListView.OnScrollListener {
	final EventList list;
	final EventAdapter adapter;

	EventScrollListener(EventList list, EventAdapter adapter) {
		this.list = list;
		this.adapter = adapter;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
				&& list.listState.pagingToken == null) {
			list.eventLoader = new EventLoader(list, adapter);
			list.eventLoader.execute();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
