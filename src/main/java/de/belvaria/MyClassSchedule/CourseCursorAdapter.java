/*
 * Fills course rows through the usual column-to-view mapping, then writes into each row the name
 * of the teacher of most of that course's lessons.
 */
package de.belvaria.MyClassSchedule;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/** Course rows: the name from the cursor, the teacher of most of the course's lessons */
final class CourseCursorAdapter extends SimpleCursorAdapter {
	CourseCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to) {
		super(context, layout, cursor, from, to);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		TimetableDatabase db = TimetableActivity.getDatabase(context);
		// Every bound row makes two database calls, and a Course is built from the cursor only for
		// its uuid. A missing teacher sets an empty text, so a reused row never keeps an earlier
		// teacher's name.
		Teacher teacher = db.getTeacherByUuid(db.getMostCommonTeacherUuid(new Course(cursor).uuid));
		((TextView) view.findViewById(R.id.teacherName)).setText(teacher == null ? "" : teacher.name);
	}
}
