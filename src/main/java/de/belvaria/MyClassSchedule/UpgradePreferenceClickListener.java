/*
 * Handles a tap on the upgrade preference in one of two ways, chosen by the use_iap resource flag.
 * With the flag set, it drives the billing helper to get a buy intent for the upgrade SKU and
 * launches that intent for a result. Otherwise it opens the paid version's store page. Each
 * failure on the purchase path is reported to an UpgradePurchaseListener with an error code and a
 * null purchase. A successful launch stores request code 10001, the listener and the item type on
 * the helper so the later activity result can be matched.
 */
package de.belvaria.MyClassSchedule;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.Preference;

/** For clicks on the upgrade preference */
final class UpgradePreferenceClickListener implements Preference.OnPreferenceClickListener {
	final Preferences preferences;
	
	UpgradePreferenceClickListener(Preferences preferences) {
		this.preferences = preferences;
	}

	/** Initiate purchase flow or open store page of paid version */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preferences.getResources().getBoolean(R.bool.use_iap)) {
			com.a.a.a.g billingHelper = preferences.billingHelper;
			// The settings screen itself is the Activity that launches the buy intent, so the
			// purchase result is delivered back to that screen.
			Activity activity = preferences;
			com.a.a.a.k purchaseListener = new UpgradePurchaseListener(this);
			billingHelper.b();
			billingHelper.a("launchPurchaseFlow");
			billingHelper.b("launchPurchaseFlow");
			if ("inapp".equals("subs") && !billingHelper.e) {
				com.a.a.a.n result = new com.a.a.a.n(-1009, "Subscriptions are not available.");
				billingHelper.c();
				purchaseListener.a(result, null);
			} else {
				try {
					new StringBuilder("Constructing buy intent for ").append("upgrade_to_paid").append(", item type: ")
							.append("inapp").toString();
					billingHelper.d();
					Bundle buyIntentBundle = billingHelper.i.a(3, billingHelper.h.getPackageName(),
							"upgrade_to_paid", "inapp", "");
					// Any response code other than 0 ends the flow by calling c() and reporting
					// that code, so BUY_INTENT is only read from a bundle that returned 0.
					int responseCode = billingHelper.a(buyIntentBundle);
					if (responseCode != 0) {
						billingHelper.c("Unable to buy item, Error response: " + com.a.a.a.g.a(responseCode));
						billingHelper.c();
						purchaseListener.a(new com.a.a.a.n(responseCode, "Unable to buy item"), null);
					} else {
						PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
						new StringBuilder("Launching buy intent for ").append("upgrade_to_paid")
								.append(". Request code: 10001").toString();
						billingHelper.d();
						// Remember the running purchase so its result can be handled later
						billingHelper.k = 10001;
						billingHelper.n = purchaseListener;
						billingHelper.l = "inapp";
						// The request code passed here must equal the value just stored in k,
						// since both identify the same pending purchase.
						activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 10001, new Intent(),
								Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(),
								Integer.valueOf(0).intValue());
					}
				} catch (IntentSender.SendIntentException e) {
					billingHelper.c("SendIntentException while launching purchase flow for sku "
							+ "upgrade_to_paid");
					e.printStackTrace();
					billingHelper.c();
					// Both exception paths end like the error-code path: log, print the trace,
					// call c() and report a fixed code (-1004 or -1001) with a null purchase. This
					// way the listener hears back for these failures too.
					purchaseListener.a(new com.a.a.a.n(-1004, "Failed to send intent."), null);
				} catch (RemoteException e) {
					billingHelper.c("RemoteException while launching purchase flow for sku "
							+ "upgrade_to_paid");
					e.printStackTrace();
					billingHelper.c();
					purchaseListener.a(new com.a.a.a.n(-1001, "Remote exception while starting purchase flow"),
							null);
				}
			}
		} else {
			// The store address is built by formatting the store_url_scheme string with the
			// paid_version_name string.
			String marketUri = String.format(
					preferences.getString(R.string.store_url_scheme),
					preferences.getString(R.string.paid_version_name)
			);
	
			Intent marketIntent = new Intent();
			marketIntent.setData(Uri.parse(marketUri));
	
			marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			marketIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
	
			preferences.startActivity(marketIntent);
		}

		// Returning true marks the click as handled in both branches.
		return true;
	}
}
