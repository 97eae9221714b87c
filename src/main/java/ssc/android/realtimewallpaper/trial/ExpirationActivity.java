/*
 * Shows the trial-expired message with a link to the paid version's store page and a checkbox for
 * hiding the expiry notification. onCreate presets the checkbox from default SharedPreferences;
 * both the on-screen back button and the system back key end in onBackPressed, which saves the
 * choice and, when checked, cancels notification 1 before closing.
 */
package ssc.android.realtimewallpaper.trial;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

/*
 * Activity shown when trial period expire.
 * User may choose to hide the notification.
 */
public class ExpirationActivity extends Activity {

	/**
	 * Read in onBackPressed, so onCreate must set it first.
	 */
	private CheckBox cb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expiration);
		cb = (CheckBox) findViewById(R.id.expirationCheckbox);
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		// False when the key has never been saved.
		boolean b = p.getBoolean(Constants.HIDE_NOTIFICATION, false);
		cb.setChecked(b);
		
		TextView tv = (TextView) findViewById(R.id.expirationTextView);
		// Html.fromHtml turns the br and b tags of the message into line breaks and bold text.
		tv.setText(Html.fromHtml(Constants.expirationText));
		
		Button marketButton = (Button) findViewById(R.id.marketButton);
		marketButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A market URI is handled by the store app; without one, startActivity throws
				// ActivityNotFoundException, which is reported as a toast.
				Uri uri = Uri.parse("market://details?id=ssc.android.realtimewallpaper.pro");
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				try{
				startActivity(i);
				}catch (ActivityNotFoundException e1) {
					Toast.makeText(getApplicationContext(), "Google Play was not found on this Phone.", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		Button back = (Button) findViewById(R.id.expireBackButton);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Routed through onBackPressed so this button saves the checkbox the same way the
				// back key does.
				ExpirationActivity.this.onBackPressed();
				
			}
		});
	}
	
	/*
	 * Store user selected "hide notification" preference.
	 */
	@Override
	public void onBackPressed() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		// commit writes synchronously before the activity closes; an unchecked box stores false
		// but does not post any notification again.
		p.edit().putBoolean(Constants.HIDE_NOTIFICATION, cb.isChecked()).commit();
		if (cb.isChecked()) {
			NotificationManager s = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			// The id passed to cancel must equal the one the notification was posted with.
			s.cancel(1);
		}
		super.onBackPressed();
	}
}
