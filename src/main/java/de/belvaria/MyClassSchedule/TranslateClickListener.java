/*
 * Settings click handler that opens the translate_url resource in whatever app handles a view
 * intent for that address.
 */
package de.belvaria.MyClassSchedule;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/** Opens the page where the app is translated */
final class TranslateClickListener implements Preference.OnPreferenceClickListener {
	final Preferences preferences;

	TranslateClickListener(Preferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		preferences.startActivity(new Intent(Intent.ACTION_VIEW,
			Uri.parse(preferences.getString(R.string.translate_url))));
		// True marks the click as handled.
		return true;
	}
}
