/*
 * Stand-in for Google Mobile Ads' AdListener, which can't be had here (see README).
 * It only carries the callbacks that the app overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
