/*
 * Shows a snapshot of the battery and lets the user pick three options that are saved to shared
 * preferences. updateForm reads the system's last battery broadcast and fills the text views when
 * the screen is created, restarted or resumed. The three public static flags hold the last saved
 * option values. onResume and onRestart load them from preferences before setting the checkboxes,
 * and each checkbox listener compares against them to hint that a change is unsaved. The OK button
 * copies the checkboxes into the flags, commits them and broadcasts a widget update.
 */
package pl.raldavo.bongobattery;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pushads.sdk.Airpush;
import com.senddroid.SendDroid;

public class BatteryActivity extends Activity {
	
	Button okButton;
	Button fbButton;
	Button marketButton;
	CheckBox chBoxNotification;
	CheckBox chBoxToast;
	CheckBox onWidgetTextChBox;
	/**
	 * Public and static so code outside this activity can read the last saved choices; they start
	 * at the same defaults used when reading the preferences (false, false, true).
	 */
	public static Boolean chBoxNotification_isChecked = false; 
	public static Boolean chBoxToast_isChecked = false;
	public static Boolean chBoxWidgetText_isChecked = true;
	int lbspace = 32;
	/**
	 * Opened in onCreate from the BatteryWidget.PREFS_ACTIVITY file; onResume and onRestart read
	 * from it and depend on onCreate having run first.
	 */
	SharedPreferences activity_settings;
	/** Box states restored after a rotation; onResume shows them once instead of the saved options. */
	Bundle restoredBoxes;


	@Override
	public void onStart(){
		super.onStart();
		
	}
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {	
		setContentView(R.layout.activitylayout);

		// Battery text is filled right after the layout is set, since updateForm finds its views
		// by id in that layout.
		updateForm();
		// Airpush and SendDroid objects are created again in onResume and onRestart, so a resume
		// that follows create runs this setup twice.
		Airpush airpush = new Airpush(getApplicationContext());
        airpush.startPushNotification(false);
        airpush.startIconAd(); 

        SendDroid sd = new SendDroid(this, "YOUR_SENDDROID_APP_ID",getPackageName(),false );
		sd.setEnabled(true);
		
		activity_settings = this.getSharedPreferences(BatteryWidget.PREFS_ACTIVITY, Context.MODE_PRIVATE);
		
		chBoxNotification = (CheckBox)findViewById(R.id.checkBox1);
		chBoxToast = (CheckBox)findViewById(R.id.toast_CheckBox);
		onWidgetTextChBox = (CheckBox)findViewById(R.id.onWidgetText);
		okButton = (Button)findViewById(R.id.button1);
		fbButton = (Button)findViewById(R.id.fbButton);
		marketButton = (Button)findViewById(R.id.gPLayButton);		
		// Built from the running package name, so the store page follows whatever package this
		// build is installed as.
		final String marketURL = "https://play.google.com/store/apps/details?id="+getPackageName();
		
	

		
		
		chBoxNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// Only hints when the box now differs from the last saved value; onResume updates
				// the flag before calling setChecked, so restoring saved state shows no toast.
				if(isChecked != chBoxNotification_isChecked){
					Toast.makeText(BatteryActivity.this, "Tap OK / Exit Button to save new settings", Toast.LENGTH_SHORT).show();
				}
			}
			
		});
		
		chBoxToast.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if(isChecked != chBoxToast_isChecked){
					Toast.makeText(BatteryActivity.this, "Tap OK / Exit Button to save new settings", Toast.LENGTH_SHORT).show();
				}
			}
			
		});
		
		onWidgetTextChBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if(isChecked != chBoxWidgetText_isChecked){
					Toast.makeText(BatteryActivity.this, "Tap OK / Exit Button to save new settings", Toast.LENGTH_SHORT).show();
				}
			}
			
		});
		
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing is written until OK is pressed; unchecked boxes store false, so after
				// the first OK the file always holds all three keys.
				SharedPreferences.Editor prefEditor = activity_settings.edit();
				if(BatteryActivity.this.chBoxNotification.isChecked()){
					chBoxNotification_isChecked = true;
				}else{
					chBoxNotification_isChecked = false;
				}
				
				if(BatteryActivity.this.chBoxToast.isChecked()){
					chBoxToast_isChecked = true;
				}else{
					chBoxToast_isChecked = false;
				}
				
				if(BatteryActivity.this.onWidgetTextChBox.isChecked()){
					chBoxWidgetText_isChecked = true;
				}else{
					chBoxWidgetText_isChecked = false;
				}
				
				prefEditor.putBoolean(BatteryWidget.PREF_NOTI_ON,chBoxNotification_isChecked);
				prefEditor.putBoolean(BatteryWidget.PREF_ONSCREEN_ON, chBoxToast_isChecked);
				prefEditor.putBoolean(BatteryWidget.PREF_WIDGTXT_ON, chBoxWidgetText_isChecked);
				// commit writes synchronously, so the values are stored before the update
				// broadcast below goes out and anything it wakes reads them.
				prefEditor.commit();
				
				// The intent names no component and carries no widget ids, only the standard
				// widget update action.
				Intent updateIntent = new Intent();
				updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				sendBroadcast(updateIntent);
				
				finish();
				
			}
			
		});
		
		fbButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openWebURL("http://www.facebook.com/ExampleDeveloper/");
			}
			
		});
		
		marketButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openWebURL(marketURL);
			}
			
		});



		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume(){
		
		updateForm();
		Airpush airpush = new Airpush(getApplicationContext());
        airpush.startPushNotification(false);
        airpush.startIconAd(); 
        
        SendDroid sd = new SendDroid(this, "YOUR_SENDDROID_APP_ID",getPackageName(),false );
		sd.setEnabled(true);
		
		
		// Flags are set from the stored values before the checkboxes, so the listeners see equal
		// values and stay silent; missing keys fall back to false, false and true.
		chBoxNotification_isChecked = activity_settings.getBoolean(BatteryWidget.PREF_NOTI_ON, false);		  
        chBoxToast_isChecked = activity_settings.getBoolean(BatteryWidget.PREF_ONSCREEN_ON, false);
        chBoxWidgetText_isChecked = activity_settings.getBoolean(BatteryWidget.PREF_WIDGTXT_ON, true);
       
        chBoxNotification.setChecked(chBoxNotification_isChecked);
		chBoxToast.setChecked(chBoxToast_isChecked);
		onWidgetTextChBox.setChecked(chBoxWidgetText_isChecked);
		if (restoredBoxes != null) {
			chBoxNotification.setChecked(restoredBoxes.getBoolean("CheckBoxChecked"));
			chBoxToast.setChecked(restoredBoxes.getBoolean("CheckBoxToast"));
			onWidgetTextChBox.setChecked(restoredBoxes.getBoolean("CheckBoxWidget"));
			restoredBoxes = null;
		}
        
		super.onResume();
	}
	
	@Override
	public void onRestart(){

		updateForm();
		Airpush airpush = new Airpush(getApplicationContext());
        airpush.startPushNotification(false);
        airpush.startIconAd(); 
        
        SendDroid sd = new SendDroid(this, "YOUR_SENDDROID_APP_ID",getPackageName(),false );
		sd.setEnabled(true);

		// Same reload as onResume, which runs again after onRestart and onStart.
		chBoxNotification_isChecked = activity_settings.getBoolean(BatteryWidget.PREF_NOTI_ON, false);		  
        chBoxToast_isChecked = activity_settings.getBoolean(BatteryWidget.PREF_ONSCREEN_ON, false);
        chBoxWidgetText_isChecked = activity_settings.getBoolean(BatteryWidget.PREF_WIDGTXT_ON, true);
       
        chBoxNotification.setChecked(chBoxNotification_isChecked);
		chBoxToast.setChecked(chBoxToast_isChecked);
		onWidgetTextChBox.setChecked(chBoxWidgetText_isChecked);
		super.onRestart();
	}
	
	@Override
	public void onDestroy(){
		
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    // Saves what the boxes currently show, unsaved changes included, under keys read back in
	    // onRestoreInstanceState.
	    outState.putBoolean("CheckBoxChecked", chBoxNotification.isChecked());
	    outState.putBoolean("CheckBoxToast", chBoxToast.isChecked());
	    outState.putBoolean("CheckBoxWidget", onWidgetTextChBox.isChecked());
	   
	    super.onSaveInstanceState(outState);
	  }
	
	@Override
	 protected void onRestoreInstanceState(Bundle savedInstanceState) {
	 // Restore UI state from the savedInstanceState.
	 // This bundle has also been passed to onCreate.
		 chBoxNotification_isChecked = savedInstanceState.getBoolean("CheckBoxChecked");
		 // onResume runs after this method and reloads all three flags from preferences, then
		 // shows these restored values in the boxes, unsaved changes included.
		 chBoxToast_isChecked = savedInstanceState.getBoolean("CheckBoxToast");
		 chBoxWidgetText_isChecked = savedInstanceState.getBoolean("CheckBoxWidget");
		 restoredBoxes = savedInstanceState;
		 
		 super.onRestoreInstanceState(savedInstanceState);

	}
	

	public void openWebURL( String inURL )
	{
	// Opens the address in whichever app handles ACTION_VIEW; with none installed, startActivity
	// throws ActivityNotFoundException.
	Intent browse = new Intent( Intent.ACTION_VIEW ,Uri.parse( inURL ) );
	    startActivity( browse );
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

	    // Handle item selection
	    switch (item.getItemId()) {
	        case R.id.aboutMenu:
	        	Intent aboutActivity = new Intent();
	        	
	        	aboutActivity.setClass(this, AboutActivity.class);
	        	startActivity(aboutActivity);
	            break;
	        default:
	            break;
	    }

	    // True is returned for every item, including ones not handled above, so unmatched
	    // selections are reported as consumed.
	    return true;
	}
	
	private void updateForm() {
		// A null receiver registers nothing; the call only returns the last sticky
		// ACTION_BATTERY_CHANGED intent the system holds.
		Intent batteryIntent = getApplicationContext().registerReceiver(
				null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

		int temperature = batteryIntent.getIntExtra(
				BatteryManager.EXTRA_TEMPERATURE, -1);

		int voltage = batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE,
				-1);
		
		int health = batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH,
				-1);
		
		String technology = batteryIntent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
		
		// Holds the plug type from EXTRA_PLUGGED, not the charge status.
		int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		
		// Any health code not matched below, including -1 for a missing extra, leaves the text as
		// Good.
		String shealth = "Good";
		
		if (health==BatteryManager.BATTERY_HEALTH_UNKNOWN) shealth = "Unknown";
		if (health==BatteryManager.BATTERY_HEALTH_GOOD) shealth = "Good";
		if (health==BatteryManager.BATTERY_HEALTH_COLD) shealth = "Cold";
		if (health==BatteryManager.BATTERY_HEALTH_DEAD) shealth = "Dead"; 
		if (health==BatteryManager.BATTERY_HEALTH_OVERHEAT) shealth = "Overheat"; 
		if (health==BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) shealth = "Over Voltage"; 
		
		// Only AC and USB plug types change the text; 0, -1 or any other value reads On Battery.
		String sstatus = "On Battery";
		if (status==BatteryManager.BATTERY_PLUGGED_AC) sstatus = "Charging AC";
		if (status==BatteryManager.BATTERY_PLUGGED_USB) sstatus = "Charging USB";
		
		// Voltage is reported in mV on most devices, in tens of mV on some
		Double voltageValue = (double) voltage;	
				// Readings of 1000 or more are treated as millivolts, smaller ones as tens of
				// millivolts: 4123 gives 4.123 V, 412 gives 4.12 V, and a missing -1 gives -0.01
				// V.
				if (voltage>=1000) {
					voltageValue /= 1000;
				}
				if (voltage<1000) {
					voltageValue /= 100;
				}
		
		// Temperature is reported in tenths of a degree Celsius
		Double temperatureValue = (double) temperature;
				// A raw 285 becomes 28.5 C; a missing -1 becomes -0.1 C.
				temperatureValue /= 10;
				
		// Converts Celsius to Fahrenheit: 28.5 * 9 / 5 + 32 = 83.3 F.
		float tempinF = (float) (temperatureValue * 9.0f / 5.0f + 32.0f);
		
		TextView levelView = (TextView) findViewById(R.id.text_level);
		levelView.setText("Level: " + String.valueOf(level) + "%");

		TextView temperatureView = (TextView) findViewById(R.id.text_temp);
		temperatureView.setText("Temperature: " + temperatureValue + "\u00B0"
				+ "C / " + tempinF + "\u00B0" + "F");

		TextView voltageView = (TextView) findViewById(R.id.text_voltage);
		voltageView.setText("Voltage: " + voltageValue + "V");
		
		TextView healthView = (TextView) findViewById(R.id.text_health);
		healthView.setText("Health: " + shealth);
		
		TextView technologyView = (TextView) findViewById(R.id.text_technology);
		// A null technology extra is shown as the text null.
		technologyView.setText("Technology: " + technology);
		
		TextView statusView = (TextView) findViewById(R.id.text_status);
		statusView.setText("Status: " + sstatus);
		
	}

}
