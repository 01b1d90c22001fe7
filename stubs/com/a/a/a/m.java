/* Stand-in for the in-app billing library (not available here); it answers unpaid. */
package com.a.a.a;

/** Listener for a finished inventory query */
public interface m {
	void a(n result, o inventory);
}
