/*
 * Drives a home-screen battery widget. The provider answers widget broadcasts by starting
 * UpdateService. The service registers a BatteryInfo receiver for ACTION_BATTERY_CHANGED and
 * rebuilds the widget views from battery readings stored in the PREFS_NAME preferences. User
 * toggles in the PREFS_ACTIVITY preferences decide whether the level is drawn as text, whether an
 * ongoing notification mirrors the widget, and whether a toast announces levels. The static
 * manager and flags are shared by provider and service, and tapping the widget or notification
 * opens BatteryActivity.
 */
package pl.raldavo.bongobattery;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.pushads.sdk.Airpush;
import com.senddroid.SendDroid;

public class BatteryWidget extends AppWidgetProvider {
	
	/**
	 * Assigned only inside UpdateService.notification(), so it stays null until a notification has
	 * been posted in this process; that is why the cleanup methods check it for null first.
	 */
	static NotificationManager notificationManager;
	/**
	 * Name of the preferences file holding the user toggles read by buildUpdate; the PREF_ keys
	 * below are looked up there.
	 */
	public static String PREFS_ACTIVITY = "ACT_PREFS";
	public static String PREF_NOTI_ON = "KEY_NOTI_ON";
	public static String PREF_ONSCREEN_ON = "KEY_ONSCREEN_ON";
	public static String PREF_WIDGTXT_ON = "KEY_WIDGTXT_ON";
	/**
	 * Name of the preferences file holding the last battery readings; buildUpdate reads the KEY_
	 * values below from it.
	 */
	public static String PREFS_NAME = "BATWIDG_PREFS";
	public static String KEY_LEVEL = "BATWIDG_LEVEL";
	public static String KEY_STATUS = "BATWIDG_STATUS";
	public static String KEY_CHARGING = "BATWIDG_CHARGING";
	public static String KEY_TEMPERATURE = "BATWIDG_TEMPERATURE";
	public static String KEY_VOLTAGE = "BATWIDG_VOLTAGE";
	public static String KEY_HEALTH = "BATWIDG_HEALTH";
	public static String KEY_TECHNOLOGY = "BATWIDG_TECHNOLOGY";
	/**
	 * Overwritten from preferences on every buildUpdate and reset to false by the cleanup methods,
	 * so they only mirror the most recently read settings.
	 */
	public static Boolean NOTIFICATION_ON = false;
	public static Boolean TOAST_ON = false;
	public static Boolean ONWIDGETTEXT = true;

	/**
	 * Fixed id so each notify() replaces the same ongoing notification and cancel() can remove it.
	 */
	public static int NOTIFICATION_ID = 31843;

	@Override
	public void onEnabled(Context context) {
		// Starts the ad SDK push notifications and icon ad when the first widget instance is
		// placed; onUpdate repeats the same setup.
		Airpush airpush = new Airpush(context);
		airpush.startPushNotification(false);
		airpush.startIconAd();

		SendDroid snd = new SendDroid(context, "YOUR_SENDDROID_APP_ID",
				context.getPackageName(), false);
		snd.setEnabled(true);

		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// Every broadcast the provider receives starts UpdateService before dispatching; repeated
		// starts are tolerated because onStart registers its receiver only once.
		context.startService(new Intent(context, UpdateService.class));
		// super dispatches to onUpdate, onDeleted and the other callbacks, so an update broadcast
		// starts the service a second time from onUpdate.
		super.onReceive(context, intent);

	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		Airpush airpush = new Airpush(context);
		airpush.startPushNotification(false);
		airpush.startIconAd();

		SendDroid snd = new SendDroid(context, "YOUR_SENDDROID_APP_ID",
				context.getPackageName(), false);
		snd.setEnabled(true);

		// Get all ids
		int N = appWidgetIds.length;
		AppWidgetManager mgr = AppWidgetManager.getInstance(context);

		// Each pass builds identical click views and applies them to the whole appWidgetIds array,
		// so the outcome matches a single pass.
		for (int i = 0; i < N; i++) {
			// widget Intent STARTUJE AKTYWNOSC z wizualizacja informacji
			Intent intent = new Intent(context, BatteryActivity.class);
			// NEW_TASK is needed because the activity is launched from a non-activity context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// START ACTIVITY
			PendingIntent myPI = PendingIntent.getActivity(context, 0, intent,
					0);

			// Only the click handler is set here; the image and text are filled in later by
			// UpdateService.buildUpdate.
			RemoteViews v = new RemoteViews(context.getPackageName(),
					R.layout.battery_layout);
			v.setOnClickPendingIntent(R.id.widget_image, myPI);

			Log.d("BatteryWidget", "onUpdate method");
			mgr.updateAppWidget(appWidgetIds, v);
		}
		// starts update service

		context.startService(new Intent(context, UpdateService.class));
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {

		// Removes the ongoing notification and clears the toast and notification flags when widget
		// instances are removed; the null checks cover the case where nothing was ever posted.
		if (notificationManager != null) {
			notificationManager.cancelAll();
		}
		NOTIFICATION_ON = false;
		TOAST_ON = false;
		if (notificationManager != null) {
			notificationManager.cancel(NOTIFICATION_ID);
		}

		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		// Same cleanup as onDeleted, run when the last widget instance goes away.
		if (notificationManager != null) {
			notificationManager.cancelAll();
		}
		NOTIFICATION_ON = false;
		TOAST_ON = false;
		if (notificationManager != null) {
			notificationManager.cancel(NOTIFICATION_ID);
		}
		super.onDisabled(context);
	}

	/**
	 * Started repeatedly by the provider; each start rebuilds the widget from stored readings,
	 * while mBI keeps the battery receiver registered for the service's lifetime.
	 */
	public static class UpdateService extends Service {

		/**
		 * Null until the first onStart; a non-null value marks the receiver as registered, so
		 * onDestroy only unregisters what was registered.
		 */
		BatteryInfo mBI = null;

		@Override
		public void onDestroy() {
			// Unregisters the battery receiver and clears the ongoing notification so neither
			// outlives the service.
			if (mBI != null) {
				unregisterReceiver(mBI);
			}
			if (notificationManager != null) {
				notificationManager.cancelAll();
			}
			NOTIFICATION_ON = false;
			if (notificationManager != null) {
				notificationManager.cancel(NOTIFICATION_ID);
			}
			TOAST_ON = false;
			super.onDestroy();

		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		/**
		 * Posts or replaces the ongoing notification with an image chosen by level, the level
		 * text, the power source in the title and temperature, voltage, health and technology in
		 * the body.
		 */
		void notification(String notificationText, int level, Boolean charging,
				Double temp, double volt, String health, String technology,
				String power_type) {
			String ns = Context.NOTIFICATION_SERVICE;

			// Assigning the shared static here is what later lets the provider and buildUpdate
			// cancel this notification.
			notificationManager = (NotificationManager) getSystemService(ns);

			CharSequence tickerText = level + "%";
			long when = System.currentTimeMillis();

			Notification notification = new Notification(R.drawable.batt0,
					tickerText, when);

			Context context = getApplicationContext();

			// The percentage is passed as the icon level, and the status-bar icon is switched to
			// lista after the constructor used batt0.
			notification.iconLevel = level;
			notification.icon = R.drawable.lista;

			RemoteViews contentView = new RemoteViews(getPackageName(),
					R.layout.notification_layout);

			// Ranges are upper-inclusive and do not overlap, so at most one applies; level 80
			// fails the first test and matches 84 >= 80 > 75, giving batt84. Level 0 or anything
			// above 100 matches none and keeps the layout's default image.
			if (level <= 100 && level > 84) {
				contentView.setImageViewResource(R.id.noti_widget_image,
						R.drawable.batt100);
			}

			if (level <= 84 && level > 75) {
				contentView.setImageViewResource(R.id.noti_widget_image,
						R.drawable.batt84);
			}
			if (level <= 75 && level > 66) {
				contentView.setImageViewResource(R.id.noti_widget_image,
						R.drawable.batt75);
			}
			if (level <= 66 && level > 58) {
				contentView.setImageViewResource(R.id.noti_widget_image,
						R.drawable.batt66);
			}

			if (level <= 58 && level > 50) {
				contentView.setImageViewResource(R.id.noti_widget_image,
						R.drawable.batt58);
			}

			if (level <= 50 && level > 41) {
				contentView.setImageViewResource(R.id.noti_widget_image,
						R.drawable.batt50);
			}
			if (level <= 41 && level > 33) {
				contentView.setImageViewResource(R.id.noti_widget_image,
						R.drawable.batt41);
			}
			if (level <= 33 && level > 25) {
				contentView.setImageViewResource(R.id.noti_widget_image,
						R.drawable.batt33);
			}

			if (level <= 25 && level > 16) {
				contentView.setImageViewResource(R.id.noti_widget_image,
						R.drawable.batt25);
			}

			if (level <= 16 && level > 8) {
				contentView.setImageViewResource(R.id.noti_widget_image,
						R.drawable.batt16);
			}

			if (level <= 8 && level > 0) {
				contentView.setImageViewResource(R.id.noti_widget_image,
						R.drawable.batt8);
			}

			// Checked last so the charging image replaces whichever level image was chosen.
			if (charging) {
				contentView.setImageViewResource(R.id.noti_widget_image,
						R.drawable.onac);
			}

			// A level of 42 gives "42%"; for 100 the second check overwrites "100" with a single
			// space, so a full battery shows no text.
			String levelstr = "";
			if (level == 100) {
				levelstr = "100";
			} else {
				levelstr = level + "%";
			}

			if (level == 100) {
				levelstr = " ";
			}

			contentView.setTextViewText(R.id.noti_widget_textview, levelstr);

			contentView.setTextViewText(R.id.title,
					getString(R.string.app_name_short) + ", Status: "
							+ power_type);
			contentView.setTextViewText(R.id.text, "Temperature: " + temp
					+ ",Voltage: " + volt + ",Health: " + health
					+ ",Technology: " + technology);

			Intent notificationIntent = new Intent(context, BatteryActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, 0);

			// Set the info for the views that show in the notification panel.
			notification.contentView = contentView;
			notification.contentIntent = contentIntent;

			// Ongoing, so the notification stays until cancel or cancelAll is called.
			notification.flags = Notification.FLAG_ONGOING_EVENT;

			notificationManager.notify(NOTIFICATION_ID, notification);

		}

		@Override
		public void onStart(Intent intent, int startId) {

			// Register the battery receiver once
			if (mBI == null) {
				mBI = new BatteryInfo();
				IntentFilter mIntentFilter = new IntentFilter();
				mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
				registerReceiver(mBI, mIntentFilter);
			}
			RemoteViews updateViews = buildUpdate(this);
			// Push update for this widget to the home screen

			if (updateViews != null) {
				// Updating by ComponentName pushes the same views to every instance of this
				// provider; a failure is logged and the service keeps running.
				try {
					ComponentName thisWidget = new ComponentName(this,
							BatteryWidget.class);
					if (thisWidget != null) {
						AppWidgetManager manager = AppWidgetManager
								.getInstance(this);
						if (manager != null && updateViews != null) {
							manager.updateAppWidget(thisWidget, updateViews);
						}
					}

				} catch (Exception e) {
					Log.e("Widget", "Update Service Failed to Start", e);
				}
			}
		}

		/**
		 * Reads stored readings and user toggles and picks the widget image and text. As side
		 * effects it posts or cancels the notification and may show a toast. It returns the views
		 * without applying them.
		 */
		public RemoteViews buildUpdate(Context context) {
			String levelstr = "";
			int level = 0;
			boolean charging = false;
			int temperature = 0;
			int voltage = 0;
			int health = 0;
			int status = 0;
			String technology = "Li-ion";
			String shealth = "Good";
			String sstatus = "DC";
			Double temperatureValue = 0d;
			Double voltageValue = 0d;
			SharedPreferences settings;
			SharedPreferences activity_preferences = getSharedPreferences(
					PREFS_ACTIVITY, Context.MODE_PRIVATE);

			RemoteViews updateViews = new RemoteViews(context.getPackageName(),
					R.layout.battery_layout);
			Log.d("BatteryWidget", "Updating Views");

			settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			// Missing keys read as 0 for level and -1 for the other integers; -1 matches no health
			// or status case, so those fall back to "Good" and "DC".
			if (settings != null) {
				// STATUS
				level = settings.getInt(KEY_LEVEL, 0);
				// Only a stored BATTERY_STATUS_CHARGING counts as charging; a missing key reads as
				// BATTERY_STATUS_UNKNOWN, which means not charging.
				if (settings.getInt(KEY_CHARGING,
						BatteryManager.BATTERY_STATUS_UNKNOWN) == BatteryManager.BATTERY_STATUS_CHARGING) {
					charging = true;
				} else {
					charging = false;
				}
				temperature = settings.getInt(KEY_TEMPERATURE, -1);
				voltage = settings.getInt(KEY_VOLTAGE, -1);
				health = settings.getInt(KEY_HEALTH, -1);
				technology = settings.getString(KEY_TECHNOLOGY, "technology");
				status = settings.getInt(KEY_STATUS, -1);
			}

			// Same banding as in notification(): level 30 matches 33 >= 30 > 25 and shows batt33,
			// while level 0 leaves the layout's default image.
			if (level <= 100 && level > 84) {
				updateViews.setImageViewResource(R.id.widget_image,
						R.drawable.batt100);
			}

			if (level <= 84 && level > 75) {
				updateViews.setImageViewResource(R.id.widget_image,
						R.drawable.batt84);
			}
			if (level <= 75 && level > 66) {
				updateViews.setImageViewResource(R.id.widget_image,
						R.drawable.batt75);
			}
			if (level <= 66 && level > 58) {
				updateViews.setImageViewResource(R.id.widget_image,
						R.drawable.batt66);
			}

			if (level <= 58 && level > 50) {
				updateViews.setImageViewResource(R.id.widget_image,
						R.drawable.batt58);
			}

			if (level <= 50 && level > 41) {
				updateViews.setImageViewResource(R.id.widget_image,
						R.drawable.batt50);
			}
			if (level <= 41 && level > 33) {
				updateViews.setImageViewResource(R.id.widget_image,
						R.drawable.batt41);
			}
			if (level <= 33 && level > 25) {
				updateViews.setImageViewResource(R.id.widget_image,
						R.drawable.batt33);
			}

			if (level <= 25 && level > 16) {
				updateViews.setImageViewResource(R.id.widget_image,
						R.drawable.batt25);
			}

			if (level <= 16 && level > 8) {
				updateViews.setImageViewResource(R.id.widget_image,
						R.drawable.batt16);
			}

			if (level <= 8 && level > 0) {
				updateViews.setImageViewResource(R.id.widget_image,
						R.drawable.batt8);
			}
			// if charging
			if (charging) {
				updateViews.setImageViewResource(R.id.widget_image,
						R.drawable.onac);
			}

			// Each code is tested separately; an unmatched value, including the -1 default, leaves
			// shealth as "Good".
			if (health == BatteryManager.BATTERY_HEALTH_UNKNOWN) {
				shealth = "Unknown";
			}
			;
			if (health == BatteryManager.BATTERY_HEALTH_GOOD) {
				shealth = "Good";
			}
			;
			if (health == BatteryManager.BATTERY_HEALTH_COLD) {
				shealth = "Cold";
			}
			;
			if (health == BatteryManager.BATTERY_HEALTH_DEAD) {
				shealth = "Dead";
			}
			;
			if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
				shealth = "Overheat";
			}
			;
			if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
				shealth = "Over Voltage";
			}
			;

			// Any status other than BATTERY_PLUGGED_AC or BATTERY_PLUGGED_USB keeps the default "DC".
			if (status == BatteryManager.BATTERY_PLUGGED_AC) {
				sstatus = "AC";
			}
			;
			if (status == BatteryManager.BATTERY_PLUGGED_USB) {
				sstatus = "USB";
			}
			;

			// PRZELICZANIE WOLTAZU I TEMPERATURY NA FARENHEITY I CELSJUSZE
			voltageValue = (double) voltage;
			// Readings of 1000 or more are divided by 1000 and smaller ones by 100, so 4150 and
			// 415 both become 4.15.
			if (voltage >= 1000) {
				voltageValue = voltageValue / 1000;
			} else if (voltage < 1000) {
				voltageValue = voltageValue / 100;
			}
			// Divided by 10, so a stored 305 becomes 30.5; this is the value shown in the
			// notification.
			temperatureValue = ((double) temperature) / 10;

			float temp_fah = (float) (9 * temperatureValue / 5 + 32);

			// Defaults to true, so the level text shows until the user turns it off.
			ONWIDGETTEXT = activity_preferences.getBoolean(PREF_WIDGTXT_ON,
					true);

			if (ONWIDGETTEXT) {
				// A full battery shows "100" without a percent sign, an empty one shows " 0%", and
				// 57 gives "57%"; with text off, two spaces blank the label.
				if (level == 100) {
					levelstr = "100";
				} else {
					levelstr = level + "%";
				}
				if (level == 0) {
					levelstr = " 0%";
				}
			} else {
				levelstr = "  ";
			}
			// ARE WE USING NOTIFICATION
			NOTIFICATION_ON = activity_preferences.getBoolean(PREF_NOTI_ON,
					false);

			// TO KOD POWODUJE FORCECLOSE
			try {

				// notificationManager is assigned only by notification(), so if that has never
				// run, the cancel call throws and the empty catch absorbs it.
				if (NOTIFICATION_ON) {

					notification(String.valueOf(level), level, charging, temperatureValue,
							voltageValue, shealth, technology, sstatus);
				} else {
					notificationManager.cancel(NOTIFICATION_ID);
				}

			} catch (Exception e) {
				// ANTYCRASH
			}

			TOAST_ON = activity_preferences
					.getBoolean(PREF_ONSCREEN_ON, false);

			// TOASTONSCREEN
			if (TOAST_ON) {
				// Toasts appear only on multiples of 5: 85 and 0 show one, 83 does not. Because
				// buildUpdate runs on every service start, the same level can be announced more
				// than once.
				if (level % 5 == 0) {
				Toast.makeText(context, level + "%", Toast.LENGTH_SHORT)
						.show();
				}
			}

			// Text is set last, and the views are returned for onStart to push to the widget.
			updateViews.setTextViewText(R.id.widget_textview, levelstr);

			return updateViews;
		}
	}
}
