/* Stand-in for the in-app billing library (not available here); it answers unpaid. */
package com.a.a.a;

import android.content.Context;

/** Names the cache key of the first-start timestamp */
public final class q {
	public static String a(Context context) {
		return context.getPackageName() + ".first_start";
	}
}
