/*
 * The phone's part, shared by the tests and the StartApp runner: the system's sticky battery
 * broadcast, a home screen that places the widget, and a service host that hands each started
 * intent to one UpdateService instance, as Android does.
 */
package pl.raldavo.bongobattery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

class Host {

	final Application app = RuntimeEnvironment.getApplication();
	ServiceController<BatteryWidget.UpdateService> service;
	private int startId;

	/** Posts the system's sticky battery broadcast, then lets the app handle it. */
	void battery(int level, int status, int plugged, int temperature, int voltage, int health,
			String technology) {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_STATUS, status)
				.putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature)
				.putExtra(BatteryManager.EXTRA_VOLTAGE, voltage)
				.putExtra(BatteryManager.EXTRA_HEALTH, health)
				.putExtra(BatteryManager.EXTRA_TECHNOLOGY, technology));
		run();
	}

	/** The same at 28.5 C, 4123 mV, good health, Li-ion. */
	void battery(int level, int status, int plugged) {
		battery(level, status, plugged, 285, 4123, BatteryManager.BATTERY_HEALTH_GOOD, "Li-ion");
	}

	/** Runs the main looper and hands each started service intent to the one UpdateService. */
	void run() {
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			if (service == null) {
				service = Robolectric.buildService(BatteryWidget.UpdateService.class, started).create();
			}
			service.withIntent(started).startCommand(0, ++startId);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Places a BatteryWidget on the home screen and returns its id. */
	int placeWidget() {
		int id = homeScreen().createWidget(BatteryWidget.class, R.layout.battery_layout);
		run();
		return id;
	}

	ShadowAppWidgetManager homeScreen() {
		return shadowOf(AppWidgetManager.getInstance(app));
	}

	/** Starts the activity that the manifest names as the launcher's. */
	ActivityController<? extends Activity> launch() throws ClassNotFoundException {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup();
	}

	/** Saves one of the screen's options, as its OK button does. */
	void option(String key, boolean on) {
		app.getSharedPreferences(BatteryWidget.PREFS_ACTIVITY, Context.MODE_PRIVATE).edit().putBoolean(key, on).commit();
	}

	boolean batteryInfoRegistered() {
		return shadowOf(app).getRegisteredReceivers().stream()
				.anyMatch(wrapper -> wrapper.broadcastReceiver instanceof BatteryInfo);
	}

	List<Notification> notifications() {
		return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	static String text(View root, int textViewId) {
		return ((TextView) root.findViewById(textViewId)).getText().toString();
	}

	/** The name of the drawable resource that an ImageView below root shows. */
	String image(View root, int imageViewId) {
		ImageView image = root.findViewById(imageViewId);
		return app.getResources().getResourceEntryName(
				shadowOf(image.getDrawable()).getCreatedFromResId());
	}
}
