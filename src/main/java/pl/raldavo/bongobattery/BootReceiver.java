/*
 * On each broadcast it receives, starts the ad SDK push notifications and icon ad and enables the
 * SendDroid client, passing true where the widget passes false.
 */
package pl.raldavo.bongobattery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pushads.sdk.Airpush;
import com.senddroid.SendDroid;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Airpush airpush = new Airpush(context);
		airpush.startPushNotification(false);
		airpush.startIconAd();

		SendDroid snd = new SendDroid(context, "YOUR_SENDDROID_APP_ID",
				context.getPackageName(), true);
		snd.setEnabled(true);

	}

}
