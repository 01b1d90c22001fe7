/* Stand-in for the in-app billing library (not available here); it answers unpaid. */
package com.a.a.a;

/** A purchase; d is its sku */
public class p {
	public final String d;

	public p(String sku) {
		d = sku;
	}
}
