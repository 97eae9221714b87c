/*
 * Checks the preference screen: the preference type behind each key, two hour spinners that show
 * and store the daytime bounds, the pro-version store link with a toast when no store app takes
 * it, and a help button that appears only once the trial has expired. MyPreferences.expired is
 * static and outlives a test, so setUp clears it before each one. Every test opens the screen
 * through open, which also runs the main thread's pending work so the views are settled before
 * they are read.
 */
package ssc.android.realtimewallpaper.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyPreferencesActivityTest {
	private Application application;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		application = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(application);
		// Static, so a value set by an earlier test would otherwise carry over.
		MyPreferences.expired = false;
	}

	private MyPreferencesActivity open() {
		MyPreferencesActivity activity = Robolectric.buildActivity(MyPreferencesActivity.class).setup().get();
		// Runs work posted to the main thread during setup before the test reads any view.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void showsThePreferencesAndStoredHoursAndBackStoresTheChosenHours() {
		// The hours are stored as ints under these keys and shown as strings in the spinners.
		prefs.edit().putInt("DAYTIME_BEGIN", 6).putInt("DAYTIME_END", 22).commit();
		MyPreferencesActivity activity = open();
		assertTrue(activity.findPreference("THEME") instanceof ListPreference);
		for (String key : new String[] { "SHOW_ANIMATIONS", "SHOW_METEORS", "METEORS_TOUCH", "METEORS_NIGHT" })
			assertTrue(activity.findPreference(key) instanceof CheckBoxPreference);

		Spinner begin = (Spinner) activity.findViewById(R.id.spinnerBegin);
		Spinner end = (Spinner) activity.findViewById(R.id.spinnerEnd);
		assertEquals("6", begin.getSelectedItem());
		assertEquals("22", end.getSelectedItem());
		// The summary line reflects the stored begin and end hours.
		assertEquals("Day starting at 6 and ending at 22",
				((TextView) activity.findViewById(R.id.tvSummary)).getText().toString());

		// Position 0 of the begin spinner stands for hour 4 and position 7 of the end spinner for
		// hour 23, as the stored values below show.
		begin.setSelection(0);
		end.setSelection(7);
		// Back stores the selected hours.
		activity.onBackPressed();
		assertEquals(4, prefs.getInt("DAYTIME_BEGIN", 0));
		assertEquals(23, prefs.getInt("DAYTIME_END", 0));
	}

	@Test
	public void getProOpensTheStoreOrToastsWithoutOne() {
		MyPreferencesActivity activity = open();
		activity.findViewById(R.id.getPro).performClick();
		// With activity checking off, the start succeeds and is recorded, so the store intent can
		// be read back.
		Intent store = shadowOf(application).getNextStartedActivity();
		assertEquals("market://details?id=ssc.android.realtimewallpaper.pro", store.getDataString());

		// Now the unresolvable store intent throws on start, and the activity must show its toast
		// instead.
		shadowOf(application).checkActivities(true);
		activity.findViewById(R.id.getPro).performClick();
		assertEquals("Google Play was not found on this Phone.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpButtonShowsOnlyOnceExpiredAndOpensTheExpirationScreen() {
		// By default the trial is not expired and the help button stays gone.
		assertEquals(View.GONE, open().findViewById(R.id.expired).getVisibility());

		// Set before a second activity is opened, since the button's visibility is decided when
		// that activity is built.
		MyPreferences.expired = true;
		View help = open().findViewById(R.id.expired);
		assertEquals(View.VISIBLE, help.getVisibility());
		// The click must start ExpirationActivity.
		help.performClick();
		assertEquals(ExpirationActivity.class.getName(),
				shadowOf(application).getNextStartedActivity().getComponent().getClassName());
	}
}
