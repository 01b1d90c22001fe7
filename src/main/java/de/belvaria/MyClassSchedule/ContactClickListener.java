/*
 * Starts a mail to the contact address from the resources, with the app name as subject. SENDTO
 * with a mailto URI leaves the choice to apps that handle mail, and true marks the click as
 * handled.
 */
package de.belvaria.MyClassSchedule;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/** Writes a mail to the contact address */
final class ContactClickListener implements Preference.OnPreferenceClickListener {
	final Preferences preferences;

	ContactClickListener(Preferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent mail = new Intent(Intent.ACTION_SENDTO,
			Uri.parse("mailto:" + preferences.getString(R.string.contact_address)));
		mail.putExtra(Intent.EXTRA_SUBJECT, preferences.getString(R.string.app_name));
		preferences.startActivity(mail);
		return true;
	}
}
