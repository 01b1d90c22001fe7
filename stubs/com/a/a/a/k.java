/* Stand-in for the in-app billing library (not available here); it answers unpaid. */
package com.a.a.a;

/** Listener for a finished purchase */
public interface k {
	void a(n result, p purchase);
}
