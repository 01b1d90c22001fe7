package de.belvaria.MyClassSchedule;

import android.content.ContentValues;

/** A row of a synced table */
public interface SyncRecord {
	/** Every column of the row, values as text the way the sync server carries them */
	ContentValues getSyncValues();
}
