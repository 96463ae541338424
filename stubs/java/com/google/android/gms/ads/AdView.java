/*
 * Stand-in for the ad service's banner view (Google Mobile Ads). It can be placed in a layout and
 * logs each request under the tag "Ads"; no ad is ever served, so it stays empty.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		Log.i("Ads", "banner requested; the stand-in serves no ad");
	}
}
