/*
 * Stand-in for Google Mobile Ads' RewardedVideoAdListener, which can't be had here (see README).
 */
package com.google.android.gms.ads.reward;

/**
 * Declares only some of the SDK's callbacks.
 */
public interface RewardedVideoAdListener {

	void onRewarded(RewardItem reward);

	void onRewardedVideoAdLeftApplication();

	void onRewardedVideoAdFailedToLoad(int errorCode);
}
