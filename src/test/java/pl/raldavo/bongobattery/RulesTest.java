/*
 * The rules that the features rest on, at their edges: level bands, units, names, widget text,
 * BatteryInfo's defaults and the options' restore.
 */
package pl.raldavo.bongobattery;

import static android.os.BatteryManager.BATTERY_HEALTH_COLD;
import static android.os.BatteryManager.BATTERY_HEALTH_DEAD;
import static android.os.BatteryManager.BATTERY_HEALTH_GOOD;
import static android.os.BatteryManager.BATTERY_HEALTH_OVERHEAT;
import static android.os.BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE;
import static android.os.BatteryManager.BATTERY_HEALTH_UNKNOWN;
import static android.os.BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE;
import static android.os.BatteryManager.BATTERY_PLUGGED_AC;
import static android.os.BatteryManager.BATTERY_PLUGGED_USB;
import static android.os.BatteryManager.BATTERY_PLUGGED_WIRELESS;
import static android.os.BatteryManager.BATTERY_STATUS_CHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_DISCHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_UNKNOWN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.raldavo.bongobattery.Host.text;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private final Host host = new Host();
	/**
	 * The widget's id, set when the widget is placed and read by every later view lookup.
	 */
	private int widget;

	/** Places the widget with the notification option on, at 57 % on battery. */
	private void placeWithNotification() {
		// The option is written before placing, so the first draw already posts the notification
		// these tests read.
		host.option(BatteryWidget.PREF_NOTI_ON, true);
		host.battery(57, BATTERY_STATUS_DISCHARGING, 0);
		widget = host.placeWidget();
	}

	/**
	 * Inflates the first posted notification; each call reflects the latest battery broadcast.
	 */
	private View notification() {
		return host.notifications().get(0).contentView.apply(host.app, null);
	}

	private View screen() throws Exception {
		return host.launch().get().getWindow().getDecorView();
	}

	@Test
	public void eachLevelBandFromItsLowerToItsUpperEdgeAndChargingOverThem() {
		placeWithNotification();
		// Upper edge of each band. Band 0 covers levels 1 to 8 and draws batt8; band 1 covers 9 to
		// 16 and draws batt16; the last band covers 85 to 100 and draws batt100.
		int[] upper = { 8, 16, 25, 33, 41, 50, 58, 66, 75, 84, 100 };
		for (int band = 0; band < upper.length; band++) {
			int lowest = band == 0 ? 1 : upper[band - 1] + 1;
			// Only the two edges of each band are tested, which is enough to catch an off-by-one
			// on either side.
			for (int level : new int[] { lowest, upper[band] }) {
				host.battery(level, BATTERY_STATUS_DISCHARGING, 0);
				assertEquals("level " + level, "batt" + upper[band],
						host.image(host.homeScreen().getViewFor(widget), R.id.widget_image));
				assertEquals("level " + level, "batt" + upper[band], host.image(notification(), R.id.noti_widget_image));
			}
		}
		// Charging replaces the band image with onac, even at 100.
		host.battery(100, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC);
		assertEquals("onac", host.image(host.homeScreen().getViewFor(widget), R.id.widget_image));
		assertEquals("onac", host.image(notification(), R.id.noti_widget_image));
	}

	@Test
	public void voltageInMillivoltsFrom1000AndTensOfMillivoltsBelowWithTemperatureInCAndF() throws Exception {
		placeWithNotification();
		// 305 tenths is 30.5 C, and 30.5 × 9 / 5 + 32 = 86.9 F; 1000 mV reads 1.0V.
		host.battery(57, BATTERY_STATUS_DISCHARGING, 0, 305, 1000, BATTERY_HEALTH_GOOD, "Li-ion");
		View screen = screen();
		assertEquals("Voltage: 1.0V", text(screen, R.id.text_voltage));
		assertEquals("Temperature: 30.5\u00B0C / 86.9\u00B0F", text(screen, R.id.text_temp));
		assertTrue(text(notification(), R.id.text).startsWith("Temperature: 30.5,Voltage: 1.0,"));

		// From 999 downward the voltage is read as tens of millivolts, so 999 shows 9.99V; -50 is
		// -5.0 C, which is -9 + 32 = 23.0 F.
		host.battery(57, BATTERY_STATUS_DISCHARGING, 0, -50, 999, BATTERY_HEALTH_GOOD, "Li-ion");
		screen = screen();
		assertEquals("Voltage: 9.99V", text(screen, R.id.text_voltage));
		assertEquals("Temperature: -5.0\u00B0C / 23.0\u00B0F", text(screen, R.id.text_temp));
		assertTrue(text(notification(), R.id.text).startsWith("Temperature: -5.0,Voltage: 9.99,"));
	}

	@Test
	public void healthAndPlugNamesOnScreenAndInNotification() throws Exception {
		placeWithNotification();
		int[] health = { BATTERY_HEALTH_UNKNOWN, BATTERY_HEALTH_GOOD, BATTERY_HEALTH_OVERHEAT, BATTERY_HEALTH_DEAD,
				BATTERY_HEALTH_OVER_VOLTAGE, BATTERY_HEALTH_COLD, BATTERY_HEALTH_UNSPECIFIED_FAILURE };
		// Names expected in the same order as the health codes above.
		String[] healthNames = { "Unknown", "Good", "Overheat", "Dead", "Over Voltage", "Cold", "Good" };
		for (int i = 0; i < health.length; i++) {
			host.battery(57, BATTERY_STATUS_DISCHARGING, 0, 285, 4123, health[i], "Li-ion");
			assertEquals("Health: " + healthNames[i], text(screen(), R.id.text_health));
			assertTrue(text(notification(), R.id.text).contains(",Health: " + healthNames[i] + ","));
		}
		// Unplugged (0) and wireless both fall into the on-battery case, shown as On Battery on
		// screen and DC in the notification.
		int[] plugs = { BATTERY_PLUGGED_AC, BATTERY_PLUGGED_USB, 0, BATTERY_PLUGGED_WIRELESS };
		String[] screenNames = { "Charging AC", "Charging USB", "On Battery", "On Battery" };
		String[] notificationNames = { "AC", "USB", "DC", "DC" };
		for (int i = 0; i < plugs.length; i++) {
			host.battery(57, BATTERY_STATUS_DISCHARGING, plugs[i]);
			assertEquals("Status: " + screenNames[i], text(screen(), R.id.text_status));
			assertEquals("Battery, Status: " + notificationNames[i], text(notification(), R.id.title));
		}
	}

	@Test
	public void widgetTextAtEmptyAndFullAndBlankWithItsOptionOff() {
		host.battery(0, BATTERY_STATUS_DISCHARGING, 0);
		widget = host.placeWidget();
		// At level 0 the widget text is padded with a space to " 0%".
		assertEquals(" 0%", text(host.homeScreen().getViewFor(widget), R.id.widget_textview));
		host.battery(100, BATTERY_STATUS_DISCHARGING, 0);
		// At 100 the widget shows the digits without the percent sign.
		assertEquals("100", text(host.homeScreen().getViewFor(widget), R.id.widget_textview));
		host.option(BatteryWidget.PREF_WIDGTXT_ON, false);
		// The option is only read when the widget redraws, so a battery broadcast is sent to make
		// the change show; with the option off the text is two spaces.
		host.battery(57, BATTERY_STATUS_DISCHARGING, 0);
		assertEquals("  ", text(host.homeScreen().getViewFor(widget), R.id.widget_textview));
	}

	@Test
	public void batteryInfoStoresDefaultsForMissingExtrasAndIgnoresBadBroadcasts() {
		// An intent without the battery action is ignored: nothing is stored and no service is
		// started.
		new BatteryInfo().onReceive(host.app, new Intent());
		assertEquals(null, shadowOf(host.app).getNextStartedService());

		new BatteryInfo().onReceive(host.app, new Intent(Intent.ACTION_BATTERY_CHANGED));
		SharedPreferences stored = host.app.getSharedPreferences(BatteryWidget.PREFS_NAME, Context.MODE_PRIVATE);
		// 99 as the read default tells a stored value apart from an absent key.
		assertEquals(0, stored.getInt(BatteryWidget.KEY_LEVEL, 99));
		// With no extras the level is stored as 0, the status as unknown, and every other number
		// as -1.
		assertEquals(BATTERY_STATUS_UNKNOWN, stored.getInt(BatteryWidget.KEY_CHARGING, 99));
		assertEquals(-1, stored.getInt(BatteryWidget.KEY_TEMPERATURE, 99));
		assertEquals(-1, stored.getInt(BatteryWidget.KEY_VOLTAGE, 99));
		assertEquals(-1, stored.getInt(BatteryWidget.KEY_HEALTH, 99));
		assertEquals(-1, stored.getInt(BatteryWidget.KEY_STATUS, 99));
		// A missing technology extra leaves the key unwritten rather than storing null.
		assertFalse(stored.contains(BatteryWidget.KEY_TECHNOLOGY));
		// Even with default values, the receiver starts UpdateService so the widget redraws.
		assertEquals(BatteryWidget.UpdateService.class.getName(),
				shadowOf(host.app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void savedOptionsComeBackWithoutTheUnsavedHint() throws Exception {
		host.battery(57, BATTERY_STATUS_DISCHARGING, 0);
		host.option(BatteryWidget.PREF_NOTI_ON, true);
		host.option(BatteryWidget.PREF_WIDGTXT_ON, false);
		ActivityController<?> screen = host.launch();
		// The saved options, not the defaults, decide the boxes on first launch.
		FeaturesTest.assertBoxes(screen.get(), true, false, false);
		screen.recreate();
		FeaturesTest.assertBoxes(screen.get(), true, false, false);
		// Restoring boxes from saved options, whether at launch or on recreate, never shows the
		// unsaved hint; only a click does.
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
