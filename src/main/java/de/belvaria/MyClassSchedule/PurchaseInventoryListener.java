/*
 * Fills the upgrade preference's summary by formatting the purchase_preference_summary string with
 * field d of the upgrade SKU's entry. It does nothing when result.b() is true or the helper has
 * been cleared since the query began.
 */
package de.belvaria.MyClassSchedule;

import android.preference.Preference;

/** Query inventory listener to populate in-app purchase preferences with parameters from market */
final class PurchaseInventoryListener implements com.a.a.a.m {
	final BillingSetupListener setupListener;

	PurchaseInventoryListener(BillingSetupListener setupListener) {
		this.setupListener = setupListener;
	}

	@Override
	public void a(com.a.a.a.n result, com.a.a.a.o inventory) {
		if (result.b() || setupListener.preferences.billingHelper == null) {
			return;
		}

		// If the map has no entry for the key, the summary keeps its existing text.
		com.a.a.a.t upgradeDetails = inventory.a.get("upgrade_to_paid");
		if (upgradeDetails != null) {
			Preference billingPreference =
					setupListener.preferences.findPreference("billingPreference");
			billingPreference.setSummary(String.format(
					setupListener.preferences.getString(R.string.purchase_preference_summary), upgradeDetails.d)
			);
		}
	}
}
