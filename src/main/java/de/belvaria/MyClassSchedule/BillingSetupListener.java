/*
 * Handles the billing helper's setup callback for the settings screen: it either hides the billing
 * category or asks for upgrade SKU data, which PurchaseInventoryListener then shows.
 */
package de.belvaria.MyClassSchedule;

import java.util.LinkedList;
import java.util.List;

/** Setup listener for the billing helper */
final class BillingSetupListener implements com.a.a.a.l {
	final Preferences preferences;

	BillingSetupListener(Preferences preferences) {
		this.preferences = preferences;
	}

	/** Setup finished, query inventory if successful */
	@Override
	public void a(com.a.a.a.n result) {
		// Removing the whole category keeps the upgrade option hidden whenever setup gives no
		// usable helper.
		if (!result.a() || preferences.billingHelper == null) {
			preferences.getPreferenceScreen().removePreference(preferences.billingCategory);
			return;
		}
		
		List<String> additionalSkus = new LinkedList<String>();
		// This key must match the one PurchaseInventoryListener looks up in the returned map.
		additionalSkus.add("upgrade_to_paid");

		preferences.billingHelper.a(
				additionalSkus, new PurchaseInventoryListener(this));
	}
}
