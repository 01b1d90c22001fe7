/*
 * Compares the activity's full-version state with whether the inventory's purchase map holds the
 * upgrade key, and repairs any mismatch. A purchase found on a free install is announced by
 * broadcast, and a full version with no purchase has its stored flag cleared.
 */
package de.belvaria.MyClassSchedule;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** Brings the stored upgrade state in line with the purchases found in the inventory */
final class TimetableInventoryListener implements com.a.a.a.m {
	final TimetableBillingSetupListener setupListener;

	TimetableInventoryListener(TimetableBillingSetupListener setupListener) {
		this.setupListener = setupListener;
	}

	@Override
	public void a(com.a.a.a.n result, com.a.a.a.o inventory) {
		if (result.b() || setupListener.activity.billingHelper == null) {
			return;
		}

		com.a.a.a.p purchase = inventory.b.get("upgrade_to_paid");
		boolean isFullVersion = TimetableActivity.isFullVersion(setupListener.activity);
		// Of the four cases, free with a purchase sends the broadcast and full without a purchase
		// resets the flag. The two matching cases need no change.
		boolean hasPurchasedUpgrade = (purchase != null);

		if (!isFullVersion && hasPurchasedUpgrade) {
			Intent upgradeIntent = new Intent("de.belvaria.MyClassSchedule.APP_UPGRADED");
			setupListener.activity.sendBroadcast(upgradeIntent);
		}
		else if (isFullVersion && !hasPurchasedUpgrade) {
			SharedPreferences preferences =
					PreferenceManager.getDefaultSharedPreferences(setupListener.activity);
			SharedPreferences.Editor editor = preferences.edit();
			// commit() saves at once on this thread, so the cleared flag is stored before the
			// callback returns.
			editor.putBoolean("hasPurchasedUpgrade", false);
			editor.commit();
		}
	}
}
