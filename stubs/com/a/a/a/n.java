/* Stand-in for the in-app billing library (not available here); it answers unpaid. */
package com.a.a.a;

/** Result of a billing operation; response 0 is success */
public class n {
	public final int code;

	public n(int code, String message) {
		this.code = code;
	}

	/** Success */
	public boolean a() {
		return code == 0;
	}

	/** Failure */
	public boolean b() {
		return !a();
	}
}
