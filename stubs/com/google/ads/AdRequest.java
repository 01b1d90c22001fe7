/* Stand-in for the ad service (not available here): a plain view that shows where the banner goes. */
package com.google.ads;

/** A request for an ad */
public final class AdRequest {
	public static final String TEST_EMULATOR = "emulator";

	/** Test devices only matter to the ad server */
	public void addTestDevice(String device) {
	}
}
