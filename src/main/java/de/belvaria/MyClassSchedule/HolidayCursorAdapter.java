/*
 * Maps holiday cursor columns onto row views exactly as SimpleCursorAdapter does, adding no
 * behaviour of its own.
 */
package de.belvaria.MyClassSchedule;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/** Holiday rows */
final class HolidayCursorAdapter extends SimpleCursorAdapter {
	HolidayCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to) {
		super(context, layout, cursor, from, to);
	}
}
