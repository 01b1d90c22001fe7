/*
 * A row of the notifications table that reads its columns from a cursor through Record's helpers
 * and writes them back as ContentValues. Record adds the id, uuid and bookkeeping columns around
 * these data columns.
 */
package de.belvaria.MyClassSchedule;

import android.content.ContentValues;
import android.database.Cursor;

/** A row of the notifications table; type 0 belongs to an exam, 1 to a task */
public final class Notification extends Record {
	public int timeIndex;
	public long time;
	public long dateTime;
	public boolean hasBeenDelivered;
	public int type;
	public String associationUuid;

	public Notification() {
	}

	public Notification(final Cursor cursor) {
		super(cursor);
		// The column is read as a long and narrowed to int; type is read the same way.
		timeIndex = (int) getLong(cursor, "time_index");
		time = getLong(cursor, "time");
		dateTime = getLong(cursor, "date_time");
		hasBeenDelivered = getBoolean(cursor, "has_been_delivered");
		type = (int) getLong(cursor, "type");
		associationUuid = getString(cursor, "association_uuid");
	}

	@Override
	public ContentValues toContentValues() {
		final ContentValues values = new ContentValues();
		values.put("time_index", timeIndex);
		values.put("time", time);
		values.put("date_time", dateTime);
		// Stored as a Boolean; getSyncValues sends it as "1" or "0", and getBoolean reads it back
		// as true for any value above 0.
		values.put("has_been_delivered", hasBeenDelivered);
		values.put("type", type);
		values.put("association_uuid", associationUuid);
		return values;
	}
}
