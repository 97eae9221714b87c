/*
 * Shows the settings screen built from the prefs XML plus a custom layout, and lets the user pick
 * when the day begins and ends with two spinners. onCreate reads the stored DAYTIME_BEGIN and
 * DAYTIME_END hours, selects the matching spinner rows and keeps a summary line in step with the
 * selections. The chosen hours are written back only in onBackPressed. It also wires a button that
 * opens the pro version's store page, and, once the shared expired flag is set, a help button that
 * leads to the expiration screen.
 */
package ssc.android.realtimewallpaper.trial;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class MyPreferencesActivity extends PreferenceActivity {
	/**
	 * Hours offered by each spinner, indexed by spinner position. The spinner rows must match
	 * these arrays in count and order, since selected positions are turned back into hours through
	 * them.
	 */
	private int[] beginValues = new int[] { 4, 5, 6, 7, 8, 9, 10, 11 };
	private int[] endValues = new int[] { 16, 17, 18, 19, 20, 21, 22, 23 };
	TextView summary;
	Spinner spinnerBegin;
	Spinner spinnerEnd;
	String begin;
	String end = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);
		setContentView(R.layout.custompreference);

		// Show help button
		final ImageButton help = (ImageButton) findViewById(R.id.expired);

		// The help button is only visible once the trial has expired and
		// then opens the expiration screen
		if (MyPreferences.expired) {
			help.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(MyPreferencesActivity.this,
							ExpirationActivity.class);
					startActivity(i);
				}
			});
			help.setVisibility(View.VISIBLE);

		} else {
			help.setVisibility(View.GONE);
		}
		Button b = (Button) findViewById(R.id.getPro);

		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Uri uri = Uri
						.parse("market://details?id=ssc.android.realtimewallpaper.pro");
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
				// Without an app that handles market: links, startActivity throws, and a short
				// toast is shown instead of the activity crashing.
				try {
					startActivity(marketIntent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getApplicationContext(),
							"Google Play was not found on this Phone.",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		SharedPreferences shared = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Defaults 8 and 20 match the ones the wallpaper engine uses when nothing is stored.
		int beginValue = shared.getInt("DAYTIME_BEGIN", 8);
		int endValue = shared.getInt("DAYTIME_END", 20);

		summary = (TextView) findViewById(R.id.tvSummary);

		spinnerBegin = (Spinner) findViewById(R.id.spinnerBegin);
		// Selects the row whose hour equals the stored value; for 8 that is index 4 of {4..11}. A
		// stored hour outside the array leaves the spinner's default selection.
		for (int i = 0; i < beginValues.length; i++) {
			if (beginValues[i] == beginValue) {
				spinnerBegin.setSelection(i);
			}
		}
		spinnerBegin
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> arg0, View view,
							int index, long id) {
						begin = spinnerBegin.getItemAtPosition(index)
								.toString();
						// Both listeners rebuild the whole summary from begin and end, so the line
						// shows each spinner's latest pick whichever one changed last.
						summary.setText("Day starting at " + begin
								+ " and ending at " + end);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}

				});

		spinnerEnd = (Spinner) findViewById(R.id.spinnerEnd);

		for (int i = 0; i < endValues.length; i++) {
			if (endValues[i] == endValue) {
				spinnerEnd.setSelection(i);
			}
		}
		spinnerEnd
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int index, long arg3) {
						end = spinnerEnd.getItemAtPosition(index).toString();
						summary.setText("Day starting at " + begin
								+ " and ending at " + end);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

	}

	@Override
	public void onBackPressed() {
		SharedPreferences shared = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = shared.edit();

		// Maps the selected positions back to hours; for example, positions 4 and 4 give 8 and 20.
		// Pressing back is the only path that saves them, so leaving the screen any other way
		// keeps the old values.
		int beginHour = beginValues[spinnerBegin.getSelectedItemPosition()];
		int endHour = endValues[spinnerEnd.getSelectedItemPosition()];
		System.out.println(beginHour + " " + endHour);

		System.out.println(edit == null);

		edit.putInt("DAYTIME_BEGIN", beginHour);
		edit.putInt("DAYTIME_END", endHour);
		// commit writes synchronously, so the values are stored before the activity finishes. A
		// running engine picks them up through its preference listener.
		edit.commit();
		super.onBackPressed();
	}
}
