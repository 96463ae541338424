/*
 * Stand-in for the ad service's listener (Google Mobile Ads). The stand-in never serves an ad, so
 * nothing calls it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}
}
