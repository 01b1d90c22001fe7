/*
 * Shows the credits text in a dialog titled like the clicked setting, with a single OK button that
 * only closes it; returning true marks the click as handled.
 */
package de.belvaria.MyClassSchedule;

import android.app.AlertDialog;
import android.preference.Preference;

/** Shows the credits */
final class CreditsClickListener implements Preference.OnPreferenceClickListener {
	final Preferences preferences;

	CreditsClickListener(Preferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		new AlertDialog.Builder(preferences).setTitle(preference.getTitle())
			.setMessage(R.string.credits_text).setPositiveButton(android.R.string.ok, null).show();
		return true;
	}
}
