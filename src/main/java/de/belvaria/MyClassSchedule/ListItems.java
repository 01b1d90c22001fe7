/*
 * Groups the row kinds of the task and exam list; the private constructor keeps this holder from
 * being instantiated.
 */
package de.belvaria.MyClassSchedule;

/** The rows of the task and exam list */
final class ListItems {
	private ListItems() {
	}

	/**
	 * An empty base, so the adapter can hold every kind in one list and tell the kinds apart with
	 * instanceof.
	 */
	static class Item {
	}

	static final class TaskItem extends Item {
		final Task data;

		TaskItem(Task data) {
			this.data = data;
		}
	}

	static final class ExamItem extends Item {
		final Exam data;

		ExamItem(Exam data) {
			this.data = data;
		}
	}

	/** The heading of a day; day is its 00:00 GMT in seconds */
	static final class SeparatorItem extends Item {
		final long day;

		SeparatorItem(long day) {
			this.day = day;
		}
	}
}
