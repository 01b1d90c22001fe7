/* Stand-in for the in-app billing library (not available here); it answers unpaid. */
package com.billing.iab.util;

import android.content.Context;
import android.content.Intent;

import com.a.a.a.g;
import com.a.a.a.l;
import com.a.a.a.n;

/** The billing helper the app creates; setup always succeeds */
public class BillingHelper extends g {
	public BillingHelper(Context context, String base64PublicKey) {
		super(context);
	}

	public void startSetup(l listener) {
		b();
		setupDone = true;
		listener.a(new n(0, "Setup successful."));
	}

	/** Handles the result of the running purchase: with this store it never succeeds */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != k || n == null)
			return false;
		c();
		n.a(new n(6, "Purchase failed"), null);
		return true;
	}

	public void dispose() {
		setupDone = false;
		disposed = true;
	}
}
