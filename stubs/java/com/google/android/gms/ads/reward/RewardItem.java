/*
 * Stand-in for Google Mobile Ads' RewardItem, which can't be had here (see README).
 * No reward is ever granted, so nothing creates one.
 */
package com.google.android.gms.ads.reward;

/**
 * Lacks the SDK's getType and getAmount.
 */
public interface RewardItem {
}
