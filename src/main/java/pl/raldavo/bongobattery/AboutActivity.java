/*
 * Shows the about screen and wires its three buttons: two open fixed web addresses through
 * openWebURL, and the third returns to BatteryActivity instead of only finishing.
 */
package pl.raldavo.bongobattery;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.about_layout);
		Button b_market = (Button)this.findViewById(R.id.about_market_button);
		Button b_facebook = (Button)this.findViewById(R.id.about_facebook_button);
		Button b_exit = (Button)this.findViewById(R.id.about_exit_button);
	
		b_market.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openWebURL("https://play.google.com/store/apps/developer?id=Example+Developer");
			}
			
		});
		
		b_facebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openWebURL("http://www.facebook.com/ExampleDeveloper");
			}
			
		});
		
		b_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent i_Batt_Activity = new Intent(getApplicationContext(),BatteryActivity.class);
				// CLEAR_TOP brings an existing BatteryActivity in the task forward and removes
				// this screen above it, instead of stacking a second copy.
				i_Batt_Activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i_Batt_Activity);
						
			}
			
		});
		
		
		super.onCreate(savedInstanceState);
	}
	
	public void openWebURL( String inURL )
	{
	// Any app able to view the address handles it; with none installed, startActivity throws
	// ActivityNotFoundException.
	Intent browse = new Intent( Intent.ACTION_VIEW ,Uri.parse( inURL ) );
	    startActivity( browse );
	}


}
