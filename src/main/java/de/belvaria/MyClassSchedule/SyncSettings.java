/*
 * Maps the single row of the syncsettings table to three long fields and back, reading them with
 * Record's shared cursor helpers. There is no id or uuid because the row is not synced itself.
 */
package de.belvaria.MyClassSchedule;

import android.content.ContentValues;
import android.database.Cursor;

/** The one row of the syncsettings table */
public final class SyncSettings {
	public long lastSyncTime;
	public long lastSyncServerTime;
	public long lastSyncDataVersion;

	public SyncSettings(final Cursor cursor) {
		lastSyncTime = Record.getLong(cursor, "last_sync_time");
		lastSyncServerTime = Record.getLong(cursor, "last_sync_server_time");
		lastSyncDataVersion = Record.getLong(cursor, "last_sync_data_version");
	}

	public ContentValues toContentValues() {
		final ContentValues values = new ContentValues();
		values.put("last_sync_time", lastSyncTime);
		values.put("last_sync_server_time", lastSyncServerTime);
		values.put("last_sync_data_version", lastSyncDataVersion);
		return values;
	}
}
