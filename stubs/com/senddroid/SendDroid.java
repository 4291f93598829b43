/*
 * Stand-in for the SendDroid ad SDK, which no package registry serves. Ads are not rebuilt here:
 * each call the app makes writes one log line, so that a run shows the ads were started, and does
 * nothing else.
 */
package com.senddroid;

import android.content.Context;
import android.util.Log;

public class SendDroid {

	static final String TAG = "SendDroid";

	public SendDroid(Context context, String appId, String packageName, boolean testMode) {
		Log.i(TAG, "created for " + packageName + ", app id " + appId + ", test mode " + testMode);
	}

	public void setEnabled(boolean enabled) {
		Log.i(TAG, "ads enabled " + enabled);
	}
}
