/* Stand-in for the ad service (not available here): a plain view that shows where the banner goes. */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/** The banner's place: a grey bar with the word "Ad" */
public final class AdView extends TextView {
	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			(int) (size.heightDp * activity.getResources().getDisplayMetrics().density)));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
		setText("Ad");
	}

	/** There is no ad server: the banner keeps showing its place */
	public void loadAd(AdRequest request) {
	}
}
