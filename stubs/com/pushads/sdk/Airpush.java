/*
 * Stand-in for the Airpush ad SDK, which no package registry serves. Ads are not rebuilt here:
 * each call the app makes writes one log line, so that a run shows the ads were started, and does
 * nothing else.
 */
package com.pushads.sdk;

import android.content.Context;
import android.util.Log;

public class Airpush {

	static final String TAG = "Airpush";

	public Airpush(Context context) {
		Log.i(TAG, "created for " + context.getPackageName());
	}

	public void startPushNotification(boolean testMode) {
		Log.i(TAG, "push notification ads started, test mode " + testMode);
	}

	public void startIconAd() {
		Log.i(TAG, "icon ad started");
	}
}
