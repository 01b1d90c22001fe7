/* Stand-in for the in-app billing library (not available here); it answers unpaid. */
package com.a.a.a;

import java.util.HashMap;
import java.util.Map;

/** Inventory: item details by sku (a) and purchases by sku (b) */
public class o {
	public final Map<String, t> a = new HashMap<String, t>();
	public final Map<String, p> b = new HashMap<String, p>();
}
