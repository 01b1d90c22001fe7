/*
 * Receives the outcome of the purchase flow started from the upgrade preference. A failing result
 * or a cleared helper shows a toast. A completed purchase of the upgrade SKU is announced by
 * broadcast, and the billing category is then removed.
 */
package de.belvaria.MyClassSchedule;

import android.content.Intent;
import android.widget.Toast;

/** For completed purchases on the upgrade preference */
final class UpgradePurchaseListener implements com.a.a.a.k {
	private final UpgradePreferenceClickListener clickListener;

	UpgradePurchaseListener(UpgradePreferenceClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/** Purchase finished, remove upgrade preference */
	@Override
	public void a(com.a.a.a.n result, com.a.a.a.p info) {
		// Every failure path in the click listener passes a null purchase, so returning here keeps
		// info.d below from being read on null.
		if (result.b() || clickListener.preferences.billingHelper == null) {
			Toast.makeText(clickListener.preferences, R.string.purchase_failed,
					Toast.LENGTH_LONG).show();
			return;
		}

		// A purchase of any other SKU falls through with no effect.
		if (info.d.equals("upgrade_to_paid")) {
			// Broadcast intent to announce in-app purchase.
			Intent upgradeIntent = new Intent("de.belvaria.MyClassSchedule.APP_UPGRADED");
			clickListener.preferences.sendBroadcast(upgradeIntent);

			// Remove upgrade category from preference screen
			clickListener.preferences.getPreferenceScreen().removePreference(
					clickListener.preferences.billingCategory);
		}
	}
}
