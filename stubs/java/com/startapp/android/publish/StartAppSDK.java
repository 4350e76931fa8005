/*
 * Stand-in for the StartApp SDK's entry point, which can't be had here (see README).
 * Initialising it sets nothing up: no StartApp ad is ever served.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {

	public static void init(Context context, String devId, String appId, boolean returnAds) {
	}
}
