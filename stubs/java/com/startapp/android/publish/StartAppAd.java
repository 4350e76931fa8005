/*
 * Stand-in for the StartApp SDK's StartAppAd, which can't be had here (see README).
 * No ad ever loads, so none is shown, on a request or on leaving the screen.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {

	public StartAppAd(Context context) {
	}

	public void loadAd() {
	}

	/** Returns whether an ad was shown: never. */
	public boolean showAd() {
		return false;
	}

	public void onBackPressed() {
	}
}
