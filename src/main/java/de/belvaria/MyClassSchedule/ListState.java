/*
 * Package-private flags that the task and exam list screen reads and writes between page loads to
 * track and restart its paging.
 */
package de.belvaria.MyClassSchedule;

/** Paging state of the task and exam list */
final class ListState {
	/** The loader whose page is awaited; null when no load runs */
	Object pagingToken;
	/** The list was emptied and loads from the first page again */
	boolean needsReload;
	/** Show the top of the list when the load finishes */
	boolean restoreOnLoad;

	ListState(EventList list) {
	}
}
