/*
 * Serves the OpenGL live wallpaper and tells a preview instance apart from the one set as the
 * system wallpaper. onCreateEngine hands out either the main engine or a preview engine; a preview
 * also switches off auto-rotation and remembers to switch it back when destroyed. Each engine
 * loads the user's settings into static fields of MyPreferences and MyMath, follows later changes
 * through a preference listener, and passes them to its renderer on resume. A screen-on receiver
 * re-runs the trial check, which can set the shared expired flag that stops renderer updates and
 * touch meteors and posts an ongoing notification.
 */
package ssc.android.realtimewallpaper.trial;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public class MyWallpaperService extends GLWallpaperService {

	private MyEngine engine;
	private MyEngine previewEngine;
	private PowerManager pm;
	private boolean writeSettings = false;
	private boolean rotationActive = false;

	/**
	 * check in preferences if installation date exists. If it does not exist,
	 * the current time is stored as installation date. If it exists, we check
	 * its date and check if it expired.
	 */
	private void checkExpiration() {
		Log.w("TAG", "CHECK EXPIRATION !!!");
		SharedPreferences s = PreferenceManager
				.getDefaultSharedPreferences(this);
		// On the first call the current time becomes the installation date and nothing else
		// happens, so the trial period counts from that first call.
		if (!s.contains(Constants.INSTALLATION_DATE)) {
			// then store current time as installation date
			s.edit()
					.putLong(Constants.INSTALLATION_DATE,
							System.currentTimeMillis()).commit();
		} else {
			// get current time, compare it to installation date
			long l = s.getLong(Constants.INSTALLATION_DATE, 0);
			long diff = System.currentTimeMillis() - l;

			// if not too old -> do nothing
			if (!(diff > Constants.WEEK_IN_MS)
					&& !(diff < 0)) {
				return;

			}
			// otherwise too old -> expiration
			// The user may have disabled the warning
			if (s.getBoolean(Constants.HIDE_NOTIFICATION, false))
				return;

			// Store expired = true and commit!
			s.edit().putBoolean(Constants.EXPIRED, true).commit();
			// Both the stored EXPIRED value and the static flag are set, so running code sees the
			// change at once and new engines read it back in initPreferences.
			MyPreferences.expired = true;

			// show Notification
			Intent notificationIntent = new Intent(this,
					ExpirationActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(
					getApplicationContext(), 0, notificationIntent, 0);
			Notification notification = new Notification(R.drawable.previewround,
					"Trial Expired", System.currentTimeMillis());
			notification.setLatestEventInfo(getApplicationContext(),
					"Trial Expired",
					"Your trial version of RealTime LiveWallpaper expired. Click for more information", contentIntent);
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Notification id 1 is the one a non-preview engine cancels in onDestroy.
			nm.notify(1, notification);
		}
	}

	@Override
	public WallpaperService.Engine onCreateEngine() {

		WallpaperManager wpm = (WallpaperManager) getSystemService(Context.WALLPAPER_SERVICE);
		WallpaperInfo info = wpm.getWallpaperInfo();
		// If the current system wallpaper is this service and the main engine already exists, the
		// new request is treated as a preview; otherwise the first engine made here becomes the
		// main one. Any request while another wallpaper is set is also a preview.
		if (info != null
				&& info.getComponent().equals(
						new ComponentName(this, getClass()))) {
			Log.w("TAG", "We're already running, might be preview or not !");
			if (engine != null) {
				Log.w("TAG", "ENgine already exists, this is a preview !");
				previewEngine = new MyEngine();
				try {
					// Auto-rotation is switched off for the preview only if it was on, and
					// writeSettings records that so resetSettings can restore it when the preview
					// is destroyed. For example, rotation 1 becomes 0 here and 1 again later.
					rotationActive = Settings.System.getInt(
							getContentResolver(),
							Settings.System.ACCELEROMETER_ROTATION) == 1;
					if (rotationActive) {
						Settings.System.putInt(getContentResolver(),
								Settings.System.ACCELEROMETER_ROTATION, 0);
						writeSettings = true;
					}
				} catch (Settings.SettingNotFoundException e) {
					e.printStackTrace();
				}
				// init only fetches the PowerManager.
				init();
				return previewEngine;
			} else {
				engine = new MyEngine();
				Log.w("TAG", "The engine is null, this is NO preview !");
				init();

				return engine;
			}
		} else {
			Log.w("TAG", "We're not running, this should be a preview");
			try {
				rotationActive = Settings.System.getInt(getContentResolver(),
						Settings.System.ACCELEROMETER_ROTATION) == 1;
				if (rotationActive) {
					Settings.System.putInt(getContentResolver(),
							Settings.System.ACCELEROMETER_ROTATION, 0);
					writeSettings = true;
				}
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
			previewEngine = new MyEngine();

			init();
			return previewEngine;
		}
	}

	private void init() {
		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	}

	/**
	 * Writes 1 unconditionally. It is called only when writeSettings is true, which is set only
	 * after rotation was found to be 1.
	 */
	private void resetSettings() {
		Settings.System.putInt(getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 1);
		writeSettings = false;
	}

	/**
	 * Runs on each screen-on broadcast. checkExpiration runs first, so an expiry that happened in
	 * the meantime stops the renderer update below.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// check if app is still valid, maybe the app expired while being on
			// screen
			checkExpiration();

			// Nothing to animate once the trial has expired
			if (MyPreferences.expired)
				return;

			// The preview engine takes precedence; without one, the main engine is updated if it
			// still has its renderer.
			if (previewEngine != null)
				previewEngine.getRenderer().onUserPresent();
			else if (engine != null && engine.getRenderer() != null)
				engine.getRenderer().onUserPresent();

		}
	}

	class MyEngine extends GLWallpaperService.GLEngine {

		/**
		 * Each engine registers its own receiver, so while a preview runs there are two receivers,
		 * and both update the preview renderer.
		 */
		private MyBroadcastReceiver receiver;
		private boolean isRegistered = false;
		private FantasyRenderer renderer;
		private MyPreferences pref;
		private SharedPreferences shared;
		private boolean changedAlready = false;
		/**
		 * Set by the listener after any preference change, whatever the key, and cleared in
		 * onResume once the renderer has been told.
		 */
		private boolean isDirty;

		public boolean shouldBePreview;
		/**
		 * Held in a field because SharedPreferences keeps registered listeners only through weak
		 * references; a listener created inline could be collected and stop firing.
		 */
		private SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {

			@Override
			public void onSharedPreferenceChanged(
					SharedPreferences sharedPreferences, String key) {
				System.out.println("KEY: " + key);
				if (key.equals("DAYTIME_BEGIN")) {
					MyMath.setDayBegin(sharedPreferences.getInt(key, 8));
				} else if (key.equals("DAYTIME_END")) {
					MyMath.setDayEnd(sharedPreferences.getInt(key, 20));
				} else if (key.equals("METEORS_TOUCH")) {
					MyPreferences.meteorsTouch = sharedPreferences.getBoolean(
							key, true);
				} else if (key.equals("SHOW_METEORS")) {
					MyPreferences.showMeteors = sharedPreferences.getBoolean(
							key, true);
				} else if (key.equals("METEORS_NIGHT")) {
					MyPreferences.meteorsNight = sharedPreferences.getBoolean(
							key, true);
				} else if (key.equals("THEME")) {
					// Any theme string other than REALISTIC selects the fantasy theme.
					MyPreferences.background = sharedPreferences
							.getString(key, "REALISTIC").equals("REALISTIC") ? MyPreferences.THEME_REALISTIC
							: MyPreferences.THEME_FANTASY;
				} else if (key.equals("SHOW_ANIMATIONS")) {
					MyPreferences.showAnimations = sharedPreferences
							.getBoolean(key, true);
				}
				isDirty = true;
			}
		};

		public MyEngine() {

			super();

			// Settings must be in the static fields before the renderer is created and attached.
			// The render mode redraws continuously rather than on request.
			initPreferences();
			renderer = new FantasyRenderer(getApplicationContext(), pref);

			System.out.println("New renderer");

			setRenderer(renderer);
			setRenderMode(GLWallpaperService.GLEngine.RENDERMODE_CONTINUOUSLY);
		}

		public FantasyRenderer getRenderer() {
			return renderer;
		}

		private void initPreferences() {

			shared = PreferenceManager.getDefaultSharedPreferences(MyWallpaperService.this);
			shared.registerOnSharedPreferenceChangeListener(listener);

			MyMath.setDayBegin(shared.getInt("DAYTIME_BEGIN", 8));
			MyMath.setDayEnd(shared.getInt("DAYTIME_END", 20));

			MyPreferences.showMeteors = shared.getBoolean("SHOW_METEORS", true);
			MyPreferences.meteorsTouch = shared.getBoolean("METEORS_TOUCH",
					true);
			MyPreferences.meteorsNight = shared.getBoolean("METEORS_NIGHT",
					true);

			MyPreferences.showAnimations = shared.getBoolean("SHOW_ANIMATIONS",
					true);

			MyPreferences.expired = shared.getBoolean(Constants.EXPIRED, false);

			if (shared.getString("THEME", "REALISTIC").equals("REALISTIC"))
				MyPreferences.background = MyPreferences.THEME_REALISTIC;
			else
				MyPreferences.background = MyPreferences.THEME_FANTASY;
		}

		/**
		 * Returns showMeteors && meteorsTouch && (!meteorsNight || !MyMath.isDay()). For example,
		 * with night-only meteors during the day, a touch starts no meteor.
		 */
		private boolean shouldShowMeteor() {
			// is a meteor shown at all?
			if (!MyPreferences.showMeteors)
				return false;
			// can the user touch the screen an initiate a meteor?
			if (!MyPreferences.meteorsTouch)
				return false;
			// can the user initiate a meteor anytime?
			if (!MyPreferences.meteorsNight)
				return true;
			// can the user initiate a meteor at night?
			else if (MyPreferences.meteorsNight) {
				// meteors are only shown at night if it's night
				if (MyMath.isDay()) {
					return false;
				} else
					return true;
			}
			return false;
		}

		@Override
		public void onCreate(SurfaceHolder sh) {

			setTouchEventsEnabled(true);

			// The flag stops a second onCreate from registering another receiver. It also lets
			// onDestroy unregister only what was registered, since unregistering an unknown
			// receiver throws IllegalArgumentException.
			if (!isRegistered) {

				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_SCREEN_ON);
				receiver = new MyBroadcastReceiver();
				MyWallpaperService.this.registerReceiver(receiver, filter);
				System.out.println("registered!");
				isRegistered = true;
			}
			super.onCreate(sh);
		}

		@Override
		public void onPause() {
			System.out.println("On pause");
			super.onPause();
		}

		@Override
		public void onResume() {
			System.out.println("on resume");
			// While expired, the renderer is not resumed and isDirty stays set, so changes made in
			// the meantime are still reported on a later resume.
			if (renderer != null && !MyPreferences.expired) {
				renderer.onResume(isDirty);
				isDirty = false;
			}
			super.onResume();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();

			// unregister receiver, whether the screen is on or off
			if (isRegistered) {
				MyWallpaperService.this.unregisterReceiver(receiver);
				System.out.println("unregistered!");
				isRegistered = false;
			}

			// A destroyed preview releases its renderer and restores rotation; any other engine
			// releases its own renderer and clears the notification.
			if (previewEngine == this && previewEngine.renderer != null) {
				previewEngine.renderer.release();
				previewEngine.renderer = null;
				previewEngine = null;
				if (writeSettings)
					resetSettings();
				System.out.println("PreviewEngine renderer null ! ");
			} else if (renderer != null) {
				((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
						.cancel(1);
				// release runs before the field is nulled, so a second onDestroy finds nothing to
				// release.
				renderer.release();
				renderer = null;
				System.out.println("Renderer of engine => dead");
			}
		}

		@Override
		public void onTouchEvent(MotionEvent event) {

			// Only ACTION_DOWN restarts the meteor. Moves and lifts are ignored, as is any touch
			// once the trial has expired.
			if (shouldShowMeteor()) {

				if (MyPreferences.expired)
					return;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (renderer != null)
						renderer.resetMeteor();
				}
			}
		}
	}
}
