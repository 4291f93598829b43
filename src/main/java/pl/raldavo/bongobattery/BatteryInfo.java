/*
 * Copies each battery broadcast's values into the BatteryWidget.PREFS_NAME preferences, then
 * starts BatteryWidget.UpdateService so it can redraw from them.
 */
package pl.raldavo.bongobattery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

public class BatteryInfo extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception, such as a null action, is swallowed so a bad broadcast never crashes the
		// receiver.
		try {
			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
				SharedPreferences settings = context.getSharedPreferences(BatteryWidget.PREFS_NAME, Context.MODE_PRIVATE);
				if (settings != null) {
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt(BatteryWidget.KEY_LEVEL,intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0));
					// KEY_CHARGING stores the charge status while KEY_STATUS below stores the plug
					// type; missing extras default to 0 for level, UNKNOWN for status and -1
					// elsewhere.
					editor.putInt(BatteryWidget.KEY_CHARGING,intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN));
					editor.putInt(BatteryWidget.KEY_TEMPERATURE, intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,-1));
					editor.putInt(BatteryWidget.KEY_VOLTAGE, intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1));
					editor.putInt(BatteryWidget.KEY_HEALTH, intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1));
					editor.putString(BatteryWidget.KEY_TECHNOLOGY, intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY));
					editor.putInt(BatteryWidget.KEY_STATUS, intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1));
					// commit is synchronous, so the values are stored before the service is
					// started.
					editor.commit();		
				}
				// Update the widget
				Intent forceUpIntent = new Intent(context, BatteryWidget.UpdateService.class);
				// Started even when the settings lookup returned null.
				context.startService(forceUpIntent);
				
			}
		} catch (Exception ex) {
			// ignore receiver error
		}
	}
}
