/*
 * Checks the expiration screen: its help text is rendered from markup, its checkbox starts from
 * the stored hide-notification choice, and leaving it stores the checkbox state. Leaving by its
 * button with the box ticked also cancels notification 1 and finishes the screen, while back with
 * the box cleared keeps that notification. Its store button falls back to a toast when no activity
 * can take the store link. setUp posts notification 1 before each test so each test can see
 * whether leaving cancels it.
 */
package ssc.android.realtimewallpaper.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExpirationActivityTest {
	private Application application;
	private SharedPreferences prefs;
	private NotificationManager notifications;

	@Before
	public void setUp() {
		application = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(application);
		notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 1 is the one the trial notification uses in MyWallpaperServiceTest, so its presence
		// afterwards shows whether the screen cancelled it.
		notifications.notify(1, new Notification());
	}

	@Test
	public void showsTheTextAndTheStoredChoiceAndItsButtonStoresAndCancels() {
		// Stored before the activity is built, so the checkbox must pick it up during setup.
		prefs.edit().putBoolean(Constants.HIDE_NOTIFICATION, true).commit();
		ExpirationActivity activity = Robolectric.buildActivity(ExpirationActivity.class).setup().get();
		String text = ((TextView) activity.findViewById(R.id.expirationTextView)).getText().toString();
		assertTrue(text.contains("What does this mean?"));
		// The text is rendered from markup, so no raw tag may reach the view.
		assertFalse(text.contains("<b>"));
		assertTrue(((CheckBox) activity.findViewById(R.id.expirationCheckbox)).isChecked());

		activity.findViewById(R.id.expireBackButton).performClick();
		assertTrue(prefs.getBoolean(Constants.HIDE_NOTIFICATION, false));
		// With the box ticked, the button cancels notification 1 as well as storing true.
		assertNull(shadowOf(notifications).getNotification(1));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backWithTheChoiceClearedStoresItAndKeepsTheNotification() {
		prefs.edit().putBoolean(Constants.HIDE_NOTIFICATION, true).commit();
		ExpirationActivity activity = Robolectric.buildActivity(ExpirationActivity.class).setup().get();
		((CheckBox) activity.findViewById(R.id.expirationCheckbox)).setChecked(false);
		// Back with the box cleared must still store the choice.
		activity.onBackPressed();
		// Read with a default of true, so only a written false passes.
		assertFalse(prefs.getBoolean(Constants.HIDE_NOTIFICATION, true));
		assertNotNull(shadowOf(notifications).getNotification(1));
	}

	@Test
	public void storeButtonToastsWithoutAStore() {
		// Makes a started intent that no installed activity resolves throw, as with no store app,
		// so the screen has to catch it and toast.
		shadowOf(application).checkActivities(true);
		ExpirationActivity activity = Robolectric.buildActivity(ExpirationActivity.class).setup().get();
		activity.findViewById(R.id.marketButton).performClick();
		assertEquals("Google Play was not found on this Phone.", ShadowToast.getTextOfLatestToast());
	}
}
