/*
 * Settings click handler that opens a slider dialog for the timetable zoom. The slider field is
 * shared between the click that builds the dialog and the OK handler that stores the value.
 */
package de.belvaria.MyClassSchedule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.SeekBar;

/** A slider for the timetable zoom, stored in percent under zoomPreference */
final class ZoomClickListener implements Preference.OnPreferenceClickListener, DialogInterface.OnClickListener {
	/**
	 * Progress is offset by this amount, so progress 0 means 50 percent.
	 */
	static final int MIN_ZOOM = 50;

	final Preferences preferences;
	private SeekBar slider;

	ZoomClickListener(Preferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		slider = new SeekBar(preferences);
		// The range is 0–150, which is 50–200 percent.
		slider.setMax(200 - MIN_ZOOM);
		// The default 100 percent puts the slider at 50. A stored value below 50 would give
		// negative progress, which the bar clamps to 0.
		slider.setProgress(PreferenceManager.getDefaultSharedPreferences(preferences)
			.getInt("zoomPreference", 100) - MIN_ZOOM);
		// The negative button has no listener, so Cancel only closes the dialog.
		new AlertDialog.Builder(preferences).setTitle(preference.getTitle()).setView(slider)
			.setPositiveButton(android.R.string.ok, this).setNegativeButton(android.R.string.cancel, null).show();
		return true;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		PreferenceManager.getDefaultSharedPreferences(preferences).edit()
			.putInt("zoomPreference", slider.getProgress() + MIN_ZOOM).commit();
	}
}
