/* Stand-in for the ad service (not available here): a plain view that shows where the banner goes. */
package com.google.ads;

/** Banner size; heightDp is the banner's height */
public final class AdSize {
	/**
	 * Fixed at 50 dp here, whereas the SDK's smart banner height depends on the screen.
	 */
	public static final AdSize SMART_BANNER = new AdSize(50);

	final int heightDp;

	private AdSize(int heightDp) {
		this.heightDp = heightDp;
	}
}
