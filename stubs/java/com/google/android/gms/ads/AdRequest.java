/*
 * Stand-in for the ad service's request (Google Mobile Ads), which no registry serves as a plain
 * jar. It carries nothing: the stand-in ad views never serve an ad.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
