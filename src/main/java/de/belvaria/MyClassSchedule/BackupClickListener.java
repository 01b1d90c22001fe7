/*
 * Handles the backup setting. It closes the database, copies its file byte for byte into a backup
 * file in the app's external files folder, and tells the user by toast either the backup's path or
 * that the backup failed.
 */
package de.belvaria.MyClassSchedule;

import android.preference.Preference;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies the database file into the app's external files folder */
final class BackupClickListener implements Preference.OnPreferenceClickListener {
	final Preferences preferences;

	BackupClickListener(Preferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Closing writes all changes into the file; the next query opens the database again
		TimetableActivity.getDatabase(preferences).close();
		File database = preferences.getDatabasePath("TimetableDatabase");
		File backup = new File(preferences.getExternalFilesDir(null), "TimetableDatabase.backup");
		try {
			InputStream in = new FileInputStream(database);
			try {
				OutputStream out = new FileOutputStream(backup);
				try {
					byte[] buffer = new byte[8192];
					// read returns -1 at the end of the file, which ends the loop; each chunk of
					// up to 8192 bytes is written as it is read.
					for (int read; (read = in.read(buffer)) > 0; )
						out.write(buffer, 0, read);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			Toast.makeText(preferences, preferences.getString(R.string.backup_done, backup.getPath()),
				Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			Toast.makeText(preferences, R.string.backup_failed, Toast.LENGTH_LONG).show();
		}
		return true;
	}
}
