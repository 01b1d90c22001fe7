/*
 * Base of the synced row classes, holding the id, uuid and bookkeeping fields. Its static cursor
 * helpers are shared by the subclasses and SyncSettings. getSyncValues combines a subclass's data
 * columns with these fields and turns every value into text for the sync server.
 */
package de.belvaria.MyClassSchedule;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.api.client.util.Data;

import java.util.Map;

/** Columns every synced table has, and the reads the record classes share */
abstract class Record implements SyncRecord {
	public long id;
	public String uuid;
	public long createdAt;
	public long updatedAt;
	public int isDeleted;

	Record() {
	}

	/**
	 * Each read throws IllegalArgumentException when the cursor lacks the column, so the query
	 * must select all of them.
	 */
	Record(final Cursor cursor) {
		id = getLong(cursor, "_id");
		uuid = getString(cursor, "uuid");
		createdAt = getLong(cursor, "created_at");
		updatedAt = getLong(cursor, "updated_at");
		isDeleted = (int) getLong(cursor, "is_deleted");
	}

	/** The data columns, without _id, uuid and the bookkeeping columns */
	public abstract ContentValues toContentValues();

	@Override
	public ContentValues getSyncValues() {
		final ContentValues values = toContentValues();
		// These columns are put after the subclass's data, so a subclass cannot override them.
		values.put("_id", id);
		values.put("uuid", uuid);
		values.put("created_at", createdAt);
		values.put("updated_at", updatedAt);
		values.put("is_deleted", isDeleted);
		final ContentValues text = new ContentValues();
		// Each value becomes text: 5L gives "5", 2.5f gives "2.5", and true gives "1".
		for (final Map.Entry<String, Object> entry : values.valueSet()) {
			final Object value = entry.getValue();
			if (value == null) {
				// Sent as a JSON null, so that a cleared column is cleared on the other side too
				text.put(entry.getKey(), Data.NULL_STRING);
			} else if (value instanceof Boolean) {
				text.put(entry.getKey(), ((Boolean) value) ? "1" : "0");
			} else {
				text.put(entry.getKey(), value.toString());
			}
		}
		return text;
	}

	static String getString(final Cursor cursor, final String column) {
		return cursor.getString(cursor.getColumnIndexOrThrow(column));
	}

	static long getLong(final Cursor cursor, final String column) {
		return cursor.getLong(cursor.getColumnIndexOrThrow(column));
	}

	static float getFloat(final Cursor cursor, final String column) {
		return cursor.getFloat(cursor.getColumnIndexOrThrow(column));
	}

	static boolean getBoolean(final Cursor cursor, final String column) {
		// Any positive value is true; 0 and negatives are false.
		return getLong(cursor, column) > 0;
	}
}
