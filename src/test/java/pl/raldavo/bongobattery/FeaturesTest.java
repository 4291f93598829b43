/*
 * One test for each of the app's features, started as Android starts them: the launcher screen, a
 * widget placed on the home screen, the system's battery broadcasts and boot.
 */
package pl.raldavo.bongobattery;

import static android.os.BatteryManager.BATTERY_HEALTH_COLD;
import static android.os.BatteryManager.BATTERY_PLUGGED_AC;
import static android.os.BatteryManager.BATTERY_PLUGGED_USB;
import static android.os.BatteryManager.BATTERY_STATUS_CHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_DISCHARGING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.raldavo.bongobattery.Host.text;

import android.app.Activity;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeaturesTest {

	private final Host host = new Host();

	@Test
	public void screenShowsTheBattery() throws Exception {
		host.battery(57, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC);
		View screen = host.launch().get().getWindow().getDecorView();
		assertEquals("Level: 57%", text(screen, R.id.text_level));
		assertEquals("Temperature: 28.5\u00B0C / 83.3\u00B0F", text(screen, R.id.text_temp));
		assertEquals("Voltage: 4.123V", text(screen, R.id.text_voltage));
		assertEquals("Health: Good", text(screen, R.id.text_health));
		assertEquals("Technology: Li-ion", text(screen, R.id.text_technology));
		assertEquals("Status: Charging AC", text(screen, R.id.text_status));
	}

	@Test
	public void okSavesTheOptions() throws Exception {
		host.battery(57, BATTERY_STATUS_DISCHARGING, 0);
		ActivityController<?> shown = host.launch();
		Activity screen = shown.get();
		// A fresh screen starts with the notification and toast boxes off and the widget-text box
		// on; nothing is saved yet.
		assertBoxes(screen, false, false, true);
		// Clicking the toast box turns it on and shows a hint that the change is unsaved until OK
		// or Exit is tapped.
		screen.findViewById(R.id.toast_CheckBox).performClick();
		assertEquals("Tap OK / Exit Button to save new settings", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.onWidgetText).performClick();
		// Recreating the activity keeps the unsaved clicks, so the boxes read false, true, false
		// even though no preference was written.
		screen = shown.recreate().get();
		assertBoxes(screen, false, true, false);
		// OK writes all three options, broadcasts a widget update and finishes the screen; the
		// assertions below check each of these effects.
		screen.findViewById(R.id.button1).performClick();

		// The defaults passed to getBoolean are the opposite of the expected values, so each
		// assertion fails if its key was never written.
		SharedPreferences saved = host.app.getSharedPreferences(BatteryWidget.PREFS_ACTIVITY, Context.MODE_PRIVATE);
		assertFalse(saved.getBoolean(BatteryWidget.PREF_NOTI_ON, true));
		assertTrue(saved.getBoolean(BatteryWidget.PREF_ONSCREEN_ON, false));
		assertFalse(saved.getBoolean(BatteryWidget.PREF_WIDGTXT_ON, true));
		List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
		// Only the last broadcast is checked, because the screen may have sent others before the
		// widget update.
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, sent.get(sent.size() - 1).getAction());
		assertTrue(screen.isFinishing());
		// A new launch, recreated once, reads the saved options, so the boxes match what was saved
		// rather than the defaults.
		assertBoxes(host.launch().recreate().get(), false, true, false);
	}

	/**
	 * Checks the three option boxes in screen order: notification, toast and widget text;
	 * RulesTest uses it as well.
	 */
	static void assertBoxes(Activity screen, boolean notification, boolean toast, boolean widgetText) {
		assertEquals(notification, ((CheckBox) screen.findViewById(R.id.checkBox1)).isChecked());
		assertEquals(toast, ((CheckBox) screen.findViewById(R.id.toast_CheckBox)).isChecked());
		assertEquals(widgetText, ((CheckBox) screen.findViewById(R.id.onWidgetText)).isChecked());
	}

	@Test
	public void buttonsOpenTheWebPages() throws Exception {
		host.battery(57, BATTERY_STATUS_DISCHARGING, 0);
		Activity screen = host.launch().get();
		screen.findViewById(R.id.fbButton).performClick();
		assertOpens("http://www.facebook.com/ExampleDeveloper/", screen);
		screen.findViewById(R.id.gPLayButton).performClick();
		assertOpens("https://play.google.com/store/apps/details?id=pl.raldavo.bongobattery", screen);
	}

	private static void assertOpens(String page, Activity from) {
		// getNextStartedActivity removes the intent it returns, so each call checks the next page
		// opened after the previous check.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(page, started.getDataString());
	}

	@Test
	public void aboutScreenOpensFromTheMenu() throws Exception {
		host.battery(57, BATTERY_STATUS_DISCHARGING, 0);
		Activity screen = host.launch().get();
		// RoboMenu gives the activity a real Menu to inflate into, because Robolectric's setup
		// does not build an options menu.
		Menu menu = new RoboMenu(screen);
		assertTrue(screen.onCreateOptionsMenu(menu));
		assertEquals("About", menu.findItem(R.id.aboutMenu).getTitle());
		screen.onOptionsItemSelected(menu.findItem(R.id.aboutMenu));
		Intent about = shadowOf(screen).getNextStartedActivity();
		// Only the target class is compared, so extras or flags on the About intent do not affect
		// this check.
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());

		// The About screen is built from the intent the menu sent, as the system would start it.
		Activity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		aboutScreen.findViewById(R.id.about_market_button).performClick();
		assertOpens("https://play.google.com/store/apps/developer?id=Example+Developer", aboutScreen);
		aboutScreen.findViewById(R.id.about_facebook_button).performClick();
		assertOpens("http://www.facebook.com/ExampleDeveloper", aboutScreen);
		aboutScreen.findViewById(R.id.about_exit_button).performClick();
		Intent back = shadowOf(aboutScreen).getNextStartedActivity();
		assertEquals(BatteryActivity.class.getName(), back.getComponent().getClassName());
		// Masking with FLAG_ACTIVITY_CLEAR_TOP checks that this one bit is set, whatever other
		// flags the intent carries.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	@Test
	public void placedWidgetShowsTheLevelAndOpensTheScreen() {
		host.battery(57, BATTERY_STATUS_DISCHARGING, 0);
		// Placing the widget runs the provider, which starts UpdateService; host.run then creates
		// the service, which registers BatteryInfo for later broadcasts.
		int id = host.placeWidget();
		assertNotNull(host.service);
		assertTrue(host.batteryInfoRegistered());
		View widget = host.homeScreen().getViewFor(id);
		assertEquals("57%", text(widget, R.id.widget_textview));
		// Level 57 lies in the band from 51 to 58, so the widget draws the drawable named after
		// that band's upper edge.
		assertEquals("batt58", host.image(widget, R.id.widget_image));

		widget.findViewById(R.id.widget_image).performClick();
		// The click goes through the widget's pending intent, so the started activity is recorded
		// on the application, not on an activity.
		assertEquals(BatteryActivity.class.getName(),
				shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void batteryBroadcastsAreStoredAndRedrawn() {
		host.battery(57, BATTERY_STATUS_DISCHARGING, 0);
		int id = host.placeWidget();
		// A second sticky broadcast replaces the first, and host.run passes it to the registered
		// BatteryInfo, which stores every extra.
		host.battery(20, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_USB, 310, 4000, BATTERY_HEALTH_COLD, "Li-poly");

		SharedPreferences stored = host.app.getSharedPreferences(BatteryWidget.PREFS_NAME, Context.MODE_PRIVATE);
		assertEquals(20, stored.getInt(BatteryWidget.KEY_LEVEL, 0));
		assertEquals(BATTERY_STATUS_CHARGING, stored.getInt(BatteryWidget.KEY_CHARGING, 0));
		// The plug type is stored under KEY_STATUS and the charging status under KEY_CHARGING; the
		// assertions pin that pairing.
		assertEquals(BATTERY_PLUGGED_USB, stored.getInt(BatteryWidget.KEY_STATUS, 0));
		assertEquals(310, stored.getInt(BatteryWidget.KEY_TEMPERATURE, 0));
		assertEquals(4000, stored.getInt(BatteryWidget.KEY_VOLTAGE, 0));
		assertEquals(BATTERY_HEALTH_COLD, stored.getInt(BatteryWidget.KEY_HEALTH, 0));
		assertEquals("Li-poly", stored.getString(BatteryWidget.KEY_TECHNOLOGY, null));
		View widget = host.homeScreen().getViewFor(id);
		assertEquals("20%", text(widget, R.id.widget_textview));
		// While charging, the widget shows the onac image even when plugged into USB and at a low
		// level such as 20.
		assertEquals("onac", host.image(widget, R.id.widget_image));
	}

	@Test
	public void notificationFollowsItsOption() throws Exception {
		host.battery(57, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC);
		host.placeWidget();
		// The notification option is off by default, so placing the widget posts nothing.
		assertTrue(host.notifications().isEmpty());
		// The first tap turns the box on; the second tap further down turns it off again.
		tapNotificationBoxAndOk();

		Notification notification = host.notifications().get(0);
		// The ongoing flag is masked out so the check holds whatever other flags the notification
		// sets.
		assertEquals(Notification.FLAG_ONGOING_EVENT, notification.flags & Notification.FLAG_ONGOING_EVENT);
		// Applying the RemoteViews inflates them into real views, so the same text and image
		// helpers used for the widget work here.
		View content = notification.contentView.apply(host.app, null);
		assertEquals("onac", host.image(content, R.id.noti_widget_image));
		assertEquals("57%", text(content, R.id.noti_widget_textview));
		assertEquals("Battery, Status: AC", text(content, R.id.title));
		// The notification's details carry no units: 285 tenths of a degree reads 28.5 and 4123 mV
		// reads 4.123.
		assertEquals("Temperature: 28.5,Voltage: 4.123,Health: Good,Technology: Li-ion",
				text(content, R.id.text));
		assertEquals(BatteryActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		tapNotificationBoxAndOk();
		assertTrue(host.notifications().isEmpty());
	}

	private void tapNotificationBoxAndOk() throws Exception {
		Activity screen = host.launch().get();
		screen.findViewById(R.id.checkBox1).performClick();
		screen.findViewById(R.id.button1).performClick();
		// OK's broadcast makes the provider start UpdateService; host.run delivers that start, and
		// only then is the notification posted or cancelled.
		host.run();
	}

	@Test
	public void toastShowsLevelsThatAreMultiplesOfFive() {
		// The option is saved before the widget is placed, because the service reads it when a
		// broadcast arrives.
		host.option(BatteryWidget.PREF_ONSCREEN_ON, true);
		host.battery(57, BATTERY_STATUS_DISCHARGING, 0);
		host.placeWidget();
		// 57 is not a multiple of five, so placing the widget at that level shows no toast.
		assertEquals(0, ShadowToast.shownToastCount());
		host.battery(55, BATTERY_STATUS_DISCHARGING, 0);
		assertEquals("55%", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void removingTheWidgetCancelsTheNotification() {
		host.option(BatteryWidget.PREF_NOTI_ON, true);
		host.option(BatteryWidget.PREF_ONSCREEN_ON, true);
		host.battery(57, BATTERY_STATUS_DISCHARGING, 0);
		int id = host.placeWidget();
		// Three ways of ending the widget are tried in turn: deleted, disabled, and the service
		// destroyed, which is represented by null.
		for (String removal : new String[] { AppWidgetManager.ACTION_APPWIDGET_DELETED,
				AppWidgetManager.ACTION_APPWIDGET_DISABLED, null }) {
			// Each pass starts with one notification, posted either when the widget was placed or
			// by the host.run at the end of the previous pass.
			assertEquals(1, host.notifications().size());
			if (removal == null) {
				host.service.destroy();
				assertFalse(host.batteryInfoRegistered());
			} else {
				// The broadcast is handed straight to the provider's onReceive, as the home screen
				// delivers it.
				host.homeScreen().getAppWidgetProviderFor(id).onReceive(host.app,
						new Intent(removal).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
			}
			// The removal action is the failure message, so a failure names the path that left the
			// notification standing.
			assertTrue(removal, host.notifications().isEmpty());
			// These static switches must also be cleared, or the next battery broadcast would post
			// the notification or toast again.
			assertFalse(BatteryWidget.NOTIFICATION_ON);
			assertFalse(BatteryWidget.TOAST_ON);
			// The provider starts the service on every broadcast, which posts the notification again.
			host.run();
		}
	}

	@Test
	public void bootScreenAndWidgetStartTheAds() throws Exception {
		host.battery(57, BATTERY_STATUS_DISCHARGING, 0);
		host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		host.run();
		assertAdsStarted();
		host.launch();
		assertAdsStarted();
		host.placeWidget();
		assertAdsStarted();
	}

	private static void assertAdsStarted() {
		assertTrue(ShadowLog.getLogsForTag("Airpush").stream().anyMatch(log -> log.msg.equals("icon ad started")));
		assertTrue(ShadowLog.getLogsForTag("SendDroid").stream().anyMatch(log -> log.msg.equals("ads enabled true")));
		ShadowLog.clear();
	}
}
