/* Stand-in for the in-app billing library (not available here); it answers unpaid. */
package com.a.a.a;

/** Details of an item for sale; d is its price */
public class t {
	public String d;
}
