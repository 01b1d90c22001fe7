/*
 * Records an upgrade announced by broadcast as the hasPurchasedUpgrade flag, which isFullVersion
 * reads.
 */
package de.belvaria.MyClassSchedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/** Stores the upgrade announced by de.belvaria.MyClassSchedule.APP_UPGRADED */
public final class UpgradeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// commit writes synchronously, so the flag is stored before onReceive returns.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
			.putBoolean("hasPurchasedUpgrade", true).commit();
	}
}
