/*
 * Starts the app under Robolectric, its host here, the way a phone does, and prints what it shows.
 * No test: the README's start command runs it alone. Battery values come from system properties
 * (battery.level, battery.status, battery.plugged, battery.temperature, battery.voltage,
 * battery.health, battery.technology).
 */
package pl.raldavo.bongobattery;

import android.app.Activity;
import android.app.Notification;
import android.os.BatteryManager;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host host = new Host();
		// Integer.getInteger falls back to the given default when a property is missing or not a
		// number, so a run without properties uses 57 % on battery at 28.5 C and 4123 mV.
		host.battery(Integer.getInteger("battery.level", 57),
				Integer.getInteger("battery.status", BatteryManager.BATTERY_STATUS_DISCHARGING),
				Integer.getInteger("battery.plugged", 0), Integer.getInteger("battery.temperature", 285),
				Integer.getInteger("battery.voltage", 4123),
				Integer.getInteger("battery.health", BatteryManager.BATTERY_HEALTH_GOOD),
				System.getProperty("battery.technology", "Li-ion"));

		// The screen is started first, reading the sticky broadcast sent above, before any widget
		// exists.
		Activity screen = host.launch().get();
		System.out.println("== Screen: " + screen.getClass().getSimpleName());
		for (int id : new int[] { R.id.text_level, R.id.text_temp, R.id.text_voltage, R.id.text_health,
				R.id.text_technology, R.id.text_status }) {
			// Prints the six detail lines in screen order, each already labelled, such as "Level:
			// 57%".
			System.out.println(Host.text(screen.getWindow().getDecorView(), id));
		}
		for (int id : new int[] { R.id.checkBox1, R.id.toast_CheckBox, R.id.onWidgetText }) {
			CheckBox box = screen.findViewById(id);
			// Each option is printed as a checkbox, [x] when checked, followed by its label.
			System.out.println("[" + (box.isChecked() ? "x" : " ") + "] " + box.getText());
		}

		// Placing the widget starts the service, which may post the notification read below.
		int widget = host.placeWidget();
		View view = host.homeScreen().getViewFor(widget);
		System.out.println("== Widget");
		// Quotes make padding visible, such as " 0%" at level 0 or the two spaces shown when
		// widget text is off.
		System.out.println("text: \"" + Host.text(view, R.id.widget_textview) + "\"");
		System.out.println("image: " + host.image(view, R.id.widget_image));

		// With the notification option unset, nothing is posted and this loop prints nothing.
		for (Notification notification : host.notifications()) {
			View content = notification.contentView.apply(host.app, null);
			System.out.println("== Notification");
			System.out.println(Host.text(content, R.id.title));
			System.out.println(Host.text(content, R.id.text));
		}
	}
}
