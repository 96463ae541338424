/*
 * Stand-in for the ad service's interstitial (Google Mobile Ads). It logs each request under the
 * tag "Ads"; no ad is ever served, so it never loads and show does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
	}

	public void loadAd(AdRequest request) {
		Log.i("Ads", "interstitial requested; the stand-in serves no ad");
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
