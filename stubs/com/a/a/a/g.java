/* Stand-in for the in-app billing library (not available here); it answers unpaid. */
package com.a.a.a;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Billing helper. Its store sells nothing: the inventory has no price, and every buy request is
 * answered with response 3 (billing unavailable). Purchases are those in {@link #purchases},
 * which only a test puts there.
 */
public class g {
	/** The store's side of a buy request */
	public interface Store {
		Bundle a(int apiVersion, String packageName, String sku, String itemType, String payload)
			throws RemoteException;
	}

	public static final Map<String, p> purchases = new HashMap<String, p>();

	public final Context h;
	public Store i = new Store() {
		@Override
		public Bundle a(int apiVersion, String packageName, String sku, String itemType, String payload) {
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", 3);
			return bundle;
		}
	};
	/** Subscriptions supported */
	public boolean e;
	/** The running purchase: request code, listener, item type */
	public int k;
	public com.a.a.a.k n;
	public String l;

	protected boolean setupDone;
	protected boolean disposed;
	private String asyncOperation;

	protected g(Context context) {
		h = context.getApplicationContext();
	}

	/** Checks that the helper is not disposed */
	public void b() {
		if (disposed)
			throw new IllegalStateException("Billing helper was disposed of");
	}

	/** Checks that setup is done before the operation */
	public void a(String operation) {
		if (!setupDone)
			throw new IllegalStateException("Billing helper is not set up: " + operation);
	}

	/** Marks the start of an asynchronous operation */
	public void b(String operation) {
		if (asyncOperation != null)
			throw new IllegalStateException(operation + " while " + asyncOperation + " is in progress");
		asyncOperation = operation;
	}

	/** Marks the end of the asynchronous operation */
	public void c() {
		asyncOperation = null;
	}

	public void c(String message) {
		Log.e("BillingHelper", message);
	}

	/** Debug logging, off */
	public void d() {
	}

	/** The response code in a store answer */
	public int a(Bundle bundle) {
		Object code = bundle.get("RESPONSE_CODE");
		return code == null ? 0 : ((Number) code).intValue();
	}

	public static String a(int code) {
		return code == 0 ? "0:OK" : code == 3 ? "3:Billing Unavailable" : code + ":Error";
	}

	/** Queries the purchases (and, for more skus, their details: none here) */
	public void a(List<String> moreSkus, m listener) {
		b();
		a("queryInventory");
		b("queryInventory");
		o inventory = new o();
		inventory.b.putAll(purchases);
		c();
		listener.a(new com.a.a.a.n(0, "Inventory refresh successful."), inventory);
	}
}
