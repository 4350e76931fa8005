/*
 * Stand-in for Google Mobile Ads' AdRequest, which can't be had here (see README).
 * With no ad server behind it, the test-device ids it is given go nowhere; a null id (an
 * emulator's missing ANDROID_ID) is taken.
 */
package com.google.android.gms.ads;

public class AdRequest {

	/** No ad was available: the only answer this stand-in ever gives. */
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	public static class Builder {

		/**
		 * The id is ignored here. The real builder records it so that device is served test ads.
		 */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
