/*
 * Stand-in for Google Mobile Ads' RewardedVideoAd, which can't be had here (see README).
 * No video ever loads: a load reports failure to the listener and isLoaded() stays false.
 */
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

	private RewardedVideoAdListener listener;

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
		this.listener = listener;
	}

	public void loadAd(String adUnitId, AdRequest request) {
		// The failure callback runs inside loadAd, unlike the asynchronous SDK.
		if (listener != null)
			listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
	}

	public boolean isLoaded() {
		return false;
	}

	/** Shows nothing: no video is ever loaded. */
	public void show() {
	}
}
