/*
 * Checked exception whose message names the database that the incoming sync data was meant for.
 */
package de.belvaria.MyClassSchedule;

/** Raised when incoming sync data could not be applied; the database is left as it was */
public final class SyncException extends Exception {
	SyncException(final TimetableDatabase database) {
		super("Sync data could not be applied to " + database.getDatabaseName());
	}
}
