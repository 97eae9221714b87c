/*
 * Drives MyWallpaperService and its engines, with each visible engine that has a surface calling
 * the renderer's onDrawFrame on its own thread against a GL10 whose calls do nothing. The
 * renderer's private state (its shape map, gradient, random source and meteor flag) is read by
 * reflection to see which shapes the scene holds. Day or night is forced by a one-hour day window
 * that does or does not contain the current hour, stored in preferences and set on MyMath. The
 * tests cover main and preview engines with auto-rotation, continuous drawing, clouds, meteors,
 * the trial check on screen-on and its notification, and cleanup on destroy. Every engine made
 * through engine is recorded so stopDrawing can stop its drawing thread after the test.
 */
package ssc.android.realtimewallpaper.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.Time;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import ssc.android.realtimewallpaper.trial.model.Celestial;
import ssc.android.realtimewallpaper.trial.model.Cloud;
import ssc.android.realtimewallpaper.trial.model.Dayeffect;
import ssc.android.realtimewallpaper.trial.model.Gradient;
import ssc.android.realtimewallpaper.trial.model.Nighteffect;

@RunWith(RobolectricTestRunner.class)
public class MyWallpaperServiceTest {
	/**
	 * One day in milliseconds; the long literal keeps products such as 6 * DAY in long arithmetic.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	private MyWallpaperService service;
	private SharedPreferences prefs;
	private final List<MyWallpaperService.MyEngine> engines = new ArrayList<>();

	@Before
	public void setUp() {
		service = Robolectric.setupService(MyWallpaperService.class);
		prefs = PreferenceManager.getDefaultSharedPreferences(service);
		// Each test starts in daytime unless it calls storeHours(false).
		storeHours(true);
	}

	@After
	public void stopDrawing() {
		// Hiding pauses the engine, and GLEngine then clears its drawing thread and joins it, so
		// no thread keeps drawing into the next test.
		for (MyWallpaperService.MyEngine engine : engines)
			engine.onVisibilityChanged(false);
	}

	/** The hour a one-hour day begins at to make now day (or night) by Robolectric's clock. */
	private static int beginHour(boolean day) {
		Time now = new Time();
		now.setToNow();
		// For night the window [hour + 1, hour + 2) just misses the current hour.
		return day ? now.hour : now.hour + 1;
	}

	private void storeHours(boolean day) {
		int begin = beginHour(day);
		prefs.edit().putInt("DAYTIME_BEGIN", begin).putInt("DAYTIME_END", begin + 1).commit();
		// MyMath's bounds are set directly as well as stored in preferences.
		MyMath.setDayBegin(begin);
		MyMath.setDayEnd(begin + 1);
	}

	private void makeActive() {
		// The permission setWallpaperComponent needs, so this service can become the active
		// wallpaper and its next engine the main one.
		shadowOf(service.getApplication()).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
		try {
			// The checked exception fails the test instead of being declared.
			WallpaperManager.getInstance(service).setWallpaperComponent(new ComponentName(service, MyWallpaperService.class));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private MyWallpaperService.MyEngine engine() {
		MyWallpaperService.MyEngine engine = (MyWallpaperService.MyEngine) service.onCreateEngine();
		// Created without a holder, as the tests need only the engine's own set-up.
		engine.onCreate(null);
		engines.add(engine);
		return engine;
	}

	/** An engine with a surface, as the wallpaper host hands it over. */
	private MyWallpaperService.MyEngine engineWithSurface() {
		MyWallpaperService.MyEngine engine = engine();
		engine.onSurfaceCreated(null);
		// onSurfaceChanged marks the engine as having a surface, so it starts drawing once made
		// visible.
		engine.onSurfaceChanged(null, 0, 320, 470);
		return engine;
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static SortedMap<Integer, Shape> shapes(MyWallpaperService.MyEngine engine) {
		// The renderer's shapes, keyed by the Constants ids.
		return field(engine.getRenderer(), "objects");
	}

	private static Celestial celestial(MyWallpaperService.MyEngine engine) {
		return (Celestial) shapes(engine).get(Constants.CELESTIAL);
	}

	/** Runs the main looper until the condition holds, while the engine's thread draws. */
	private static void await(Callable<Boolean> condition) throws Exception {
		// At most 500 rounds of about 10 ms, roughly five seconds, before the final assert fails
		// the test.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			// Runs main-thread work, such as delivered broadcasts, while the drawing thread moves
			// the scene.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.call());
	}

	private void screenOn() {
		service.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		// Idling the main looper delivers the broadcast to the engine's receiver before the test
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int rotation() {
		// -1 shows the setting was never written.
		return Settings.System.getInt(service.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1);
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** True when a touch down restarts the meteor at the top of the screen. */
	private static boolean touchRestartsMeteor(MyWallpaperService.MyEngine engine, int action) {
		Shape meteor = shapes(engine).get(Constants.METEOR);
		// A restart moves y to a positive value, so a y still at zero means the touch was ignored.
		meteor.setY(0f);
		// Arguments are down time, event time, action, x, y and meta state.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, action, 10f, 10f, 0));
		return meteor.getY() > 0f;
	}

	@Test
	public void activeWallpaperGetsTheMainEngineThenPreviewsThatSwitchRotationOff() {
		Settings.System.putInt(service.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		makeActive();
		MyWallpaperService.MyEngine main = engine();
		// The first engine of the active wallpaper is the main one and leaves rotation on.
		assertEquals(1, rotation());
		MyWallpaperService.MyEngine preview = engine();
		assertTrue(main != preview);
		// A later engine is a preview, which turns rotation off.
		assertEquals(0, rotation());
	}

	@Test
	public void inactiveWallpaperOnlyGetsPreviewsAndRotationIsRestoredOnlyWhenSwitched() {
		Settings.System.putInt(service.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		engine();
		// Without makeActive every engine is a preview, so even the first turns rotation off.
		assertEquals(0, rotation());
		engine().onDestroy();
		// Destroying a preview puts back the rotation the previews turned off.
		assertEquals(1, rotation());

		// Rotation that was off already is left off.
		MyWallpaperService fresh = Robolectric.setupService(MyWallpaperService.class);
		// Rotation is already off, so a fresh service's preview has nothing to put back.
		Settings.System.putInt(service.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		MyWallpaperService.MyEngine preview = (MyWallpaperService.MyEngine) fresh.onCreateEngine();
		preview.onCreate(null);
		preview.onDestroy();
		assertEquals(0, rotation());
	}

	@Test
	public void visibleEngineDrawsTheDaySceneContinuouslyAndStopsWhenHidden() throws Exception {
		MyWallpaperService.MyEngine engine = engineWithSurface();
		SortedMap<Integer, Shape> shapes = shapes(engine);
		Celestial sun = celestial(engine);
		// setUp made it day, so the celestial body is the sun and only the day effect is present.
		assertEquals(Celestial.CELESTIAL_SUN, sun.type);
		assertTrue(shapes.get(Constants.DAYEFFECT) instanceof Dayeffect);
		assertNull(shapes.get(Constants.NIGHTEFFECT));
		float start = sun.getX();

		engine.onVisibilityChanged(true);
		await(() -> {
			// The map is locked while it is streamed, since the drawing thread adds and drops
			// shapes.
			synchronized (shapes) {
				// Each shape loads its texture on its first draw, so this waits for a frame that
				// drew every shape.
				return shapes.values().stream().allMatch(shape -> shape.loaded);
			}
		});
		// Drawn frames have moved the sun to the right.
		assertTrue(sun.getX() > start);
		engine.onVisibilityChanged(false);
		float stopped = sun.getX();
		Thread.sleep(200);
		// Hiding joined the drawing thread, so after 200 ms the sun has not moved at all.
		assertEquals(stopped, sun.getX(), 0f);
	}

	@Test
	public void nightSceneHasTheMoonAndTwinklesOnlyWithAnimations() {
		storeHours(false);
		MyWallpaperService.MyEngine engine = engine();
		assertEquals(Celestial.CELESTIAL_MOON, celestial(engine).type);
		assertTrue(shapes(engine).get(Constants.NIGHTEFFECT) instanceof Nighteffect);
		assertNull(shapes(engine).get(Constants.DAYEFFECT));
		assertEquals(Constants.GRADIENT_NIGHT, ((Gradient) field(engine.getRenderer(), "gradient")).type);
		// Reset twinkles land in the top part of the screen once scaled.
		Nighteffect twinkling = (Nighteffect) shapes(engine).get(Constants.NIGHTEFFECT);
		// 60% of the screen height in pixels; a twinkle's y times its scale must reach it, give or
		// take 0.01 for rounding.
		float top = 0.6f * service.getResources().getDisplayMetrics().heightPixels;
		// Twenty resets check twenty placements rather than one.
		for (int i = 0; i < 20; i++) {
			twinkling.reset();
			for (Object twinkle : (List<?>) field(twinkling, "twinkles"))
				assertTrue((Float) field(twinkle, "y") * (Float) field(twinkle, "scale") > top - 0.01f);
		}

		prefs.edit().putBoolean("SHOW_ANIMATIONS", false).commit();
		MyWallpaperService.MyEngine still = engine();
		// With animations off, a new engine builds neither effect.
		assertNull(shapes(still).get(Constants.NIGHTEFFECT));
		assertNull(shapes(still).get(Constants.DAYEFFECT));
	}

	@Test
	public void cloudDriftsAcrossAndIsDroppedPastItsStop() throws Exception {
		MyWallpaperService.MyEngine engine = engineWithSurface();
		engine.onVisibilityChanged(true);
		// The first frame ends by making the renderer's random source.
		await(() -> field(engine.getRenderer(), "rand") != null);

		// Called from the test thread while the drawing thread runs.
		engine.getRenderer().createCloud();
		Cloud cloud = (Cloud) shapes(engine).get(Constants.CLOUD);
		float entry = cloud.getX();
		// Drawn frames move the cloud off its entry x.
		await(() -> cloud.getX() != entry);
		// Stopping at the current x lets the next frame find the cloud at its stop, hide it and
		// drop it from the map.
		cloud.setAnimationStopX(cloud.getX());
		await(() -> !shapes(engine).containsKey(Constants.CLOUD));
		assertFalse(cloud.shouldShow);

		// A cloud made after an older one is dropped leaves the newer one in place.
		engine.getRenderer().createCloud();
		engine.getRenderer().createCloud();
		Shape older = shapes(engine).get(Constants.CLOUD);
		// A second cloud made while the first is still shown is keyed at CLOUD + 1.
		Shape newer = shapes(engine).get(Constants.CLOUD + 1);
		older.shouldShow = false;
		await(() -> !shapes(engine).containsValue(older));
		engine.getRenderer().createCloud();
		// Creating a cloud again after the older one is dropped leaves the newer one in place.
		assertTrue(shapes(engine).containsValue(newer));
	}

	@Test
	public void touchDownRestartsTheMeteorAtNight() {
		storeHours(false);
		// At night the default settings let a touch down restart the meteor.
		assertTrue(touchRestartsMeteor(engine(), MotionEvent.ACTION_DOWN));
	}

	@Test
	public void touchMeteorFollowsTheSettingsAndTheTrial() {
		MyWallpaperService.MyEngine engine = engine();
		// Night only, by day: refused; any time: allowed, but for a touch down only.
		assertFalse(touchRestartsMeteor(engine, MotionEvent.ACTION_DOWN));
		// Once meteors are allowed at any time, a touch down restarts one by day.
		prefs.edit().putBoolean("METEORS_NIGHT", false).commit();
		assertTrue(touchRestartsMeteor(engine, MotionEvent.ACTION_DOWN));
		// A move is not a touch down and is ignored.
		assertFalse(touchRestartsMeteor(engine, MotionEvent.ACTION_MOVE));
		prefs.edit().putBoolean("METEORS_TOUCH", false).commit();
		// With touch meteors off, a touch down is ignored.
		assertFalse(touchRestartsMeteor(engine, MotionEvent.ACTION_DOWN));
		prefs.edit().putBoolean("METEORS_TOUCH", true).putBoolean("SHOW_METEORS", false).commit();
		// Touch meteors on but meteors off overall is ignored too.
		assertFalse(touchRestartsMeteor(engine, MotionEvent.ACTION_DOWN));
		prefs.edit().putBoolean("SHOW_METEORS", true).commit();
		MyPreferences.expired = true;
		// All settings allow it, but the expired trial refuses.
		assertFalse(touchRestartsMeteor(engine, MotionEvent.ACTION_DOWN));
	}

	@Test
	public void screenOnChecksTheTrialThenBringsTheSceneUpToDate() {
		MyWallpaperService.MyEngine engine = engine();
		// The engine exists before night is set, so only the screen-on refresh can switch its
		// scene.
		storeHours(false);
		screenOn();
		// The trial check ran and stored the installation date on its first run.
		assertTrue(prefs.contains(Constants.INSTALLATION_DATE));
		assertEquals(Celestial.CELESTIAL_MOON, celestial(engine).type);
		assertTrue(shapes(engine).get(Constants.NIGHTEFFECT) instanceof Nighteffect);
		assertNull(shapes(engine).get(Constants.DAYEFFECT));
		// The scene was rebuilt for night: moon, night effect and night gradient.
		assertEquals(Constants.GRADIENT_NIGHT, ((Gradient) field(engine.getRenderer(), "gradient")).type);
	}

	@Test
	public void screenOnAfterTheNewerOfTwoPreviewsIsDestroyed() {
		engine();
		// The older preview is left, and its screen-on handling still runs the trial check.
		engine().onDestroy();
		screenOn();
		assertTrue(prefs.contains(Constants.INSTALLATION_DATE));
	}

	@Test
	public void automaticMeteorsFollowTheSettingsOnUserPresent() {
		// A fresh engine's renderer, without a surface or drawing.
		FantasyRenderer renderer = engine().getRenderer();
		// Touch meteors rule out automatic ones.
		renderer.onUserPresent();
		// With the default settings meteors come on touch, so none come on their own.
		assertFalse((Boolean) field(renderer, "showMeteor"));
		prefs.edit().putBoolean("METEORS_TOUCH", false).commit();
		renderer.onUserPresent();
		// Touch meteors off, but meteors still limited to night while it is day.
		assertFalse((Boolean) field(renderer, "showMeteor"));
		prefs.edit().putBoolean("METEORS_NIGHT", false).commit();
		renderer.onUserPresent();
		// Touch off and any time: automatic meteors start.
		assertTrue((Boolean) field(renderer, "showMeteor"));
		prefs.edit().putBoolean("SHOW_METEORS", false).commit();
		renderer.onUserPresent();
		// With meteors off overall, none start.
		assertFalse((Boolean) field(renderer, "showMeteor"));
		prefs.edit().putBoolean("SHOW_METEORS", true).putBoolean("METEORS_NIGHT", true).commit();
		storeHours(false);
		renderer.onUserPresent();
		// Meteors at night only, and it is now night, so one starts.
		assertTrue((Boolean) field(renderer, "showMeteor"));
	}

	@Test
	public void celestialAtTheEndOfItsPathIsReplaced() throws Exception {
		MyWallpaperService.MyEngine engine = engineWithSurface();
		Celestial sun = celestial(engine);
		engine.onVisibilityChanged(true);
		// Night falls without a changed setting, so no resume refreshes the scene.
		int begin = beginHour(false);
		// Only MyMath changes, not a stored setting, so nothing but the renderer's own path end
		// can switch the scene.
		MyMath.setDayBegin(begin);
		MyMath.setDayEnd(begin + 1);
		// Far past any screen width, so the next frame finds the sun at the end of its path and
		// replaces it with a body for the current time.
		sun.setX(1e6f);
		await(() -> celestial(engine).type == Celestial.CELESTIAL_MOON);
		assertTrue(shapes(engine).get(Constants.NIGHTEFFECT) instanceof Nighteffect);
	}

	@Test
	public void changedSettingsReachTheEngineAndRefreshItOnResume() {
		MyWallpaperService.MyEngine engine = engine();
		prefs.edit().putString("THEME", "FANTASY").commit();
		// A commit reaches the static settings at once, without a resume.
		assertEquals(MyPreferences.THEME_FANTASY, MyPreferences.background);
		prefs.edit().putString("THEME", "REALISTIC").commit();
		assertEquals(MyPreferences.THEME_REALISTIC, MyPreferences.background);

		prefs.edit().putBoolean("SHOW_ANIMATIONS", false).commit();
		// The flag changes on commit, but the shapes are only rebuilt on resume.
		assertFalse(MyPreferences.showAnimations);
		assertNotNull(shapes(engine).get(Constants.DAYEFFECT));
		engine.onVisibilityChanged(true);
		// The resume rebuilt the scene without the day effect.
		assertNull(shapes(engine).get(Constants.DAYEFFECT));

		prefs.edit().putInt("DAYTIME_BEGIN", 23).putInt("DAYTIME_END", 23).commit();
		assertFalse(MyMath.isDay());
		// Begin equal to end leaves no day hour and a day span of 0 minutes.
		assertEquals(0, MyMath.getDayTimespan());
	}

	@Test
	public void expiredTrialPostsTheNotificationAndKeepsTheWallpaperStatic() {
		// Six days after installation is past the five-day trial.
		prefs.edit().putLong(Constants.INSTALLATION_DATE, System.currentTimeMillis() - 6 * DAY).commit();
		MyWallpaperService.MyEngine engine = engine();
		screenOn();
		assertTrue(prefs.getBoolean(Constants.EXPIRED, false));
		assertTrue(MyPreferences.expired);
		Notification notification = notifications().getNotification(1);
		// The notification is ongoing.
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// Tapping it opens the expiration screen.
		assertEquals(ExpirationActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// No refresh on resume, even with changed settings.
		prefs.edit().putBoolean("SHOW_ANIMATIONS", false).commit();
		engine.onVisibilityChanged(true);
		// Once expired, the resume keeps the old scene, so the day effect stays.
		assertNotNull(shapes(engine).get(Constants.DAYEFFECT));
	}

	@Test
	public void trialCheckBranches() {
		// An engine must exist so its receiver runs the trial check on screen-on.
		engine();
		// First run: only the installation date is stored.
		long before = System.currentTimeMillis();
		screenOn();
		// The first run stores the current time as the installation date.
		assertTrue(prefs.getLong(Constants.INSTALLATION_DATE, 0) >= before);
		assertFalse(prefs.getBoolean(Constants.EXPIRED, false));
		// Within five days.
		prefs.edit().putLong(Constants.INSTALLATION_DATE, before - 4 * DAY).commit();
		screenOn();
		assertFalse(prefs.getBoolean(Constants.EXPIRED, false));
		// Four days in: not expired, and no notification is posted.
		assertEquals(0, notifications().size());
		// Past them, with the notification hidden by choice.
		prefs.edit().putLong(Constants.INSTALLATION_DATE, before - 6 * DAY)
				.putBoolean(Constants.HIDE_NOTIFICATION, true).commit();
		screenOn();
		// Expired, but the stored hide choice keeps the notification from being posted.
		assertEquals(0, notifications().size());
		// The clock set before the installation date.
		prefs.edit().putLong(Constants.INSTALLATION_DATE, before + DAY)
				.putBoolean(Constants.HIDE_NOTIFICATION, false).commit();
		screenOn();
		assertTrue(prefs.getBoolean(Constants.EXPIRED, false));
		assertNotNull(notifications().getNotification(1));
	}

	@Test
	public void destroyedMainEngineReleasesItsReceiversAndCancelsTheNotification() {
		makeActive();
		MyWallpaperService.MyEngine engine = engineWithSurface();
		// The main engine with a surface listens for screen-on and for celestial replacement.
		assertTrue(shadowOf(service.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_ON)));
		assertTrue(shadowOf(service.getApplication()).hasReceiverForIntent(new Intent(Constants.REPLACE_CELESTIAL)));
		((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, new Notification());

		engine.onDestroy();
		assertFalse(shadowOf(service.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_ON)));
		assertFalse(shadowOf(service.getApplication()).hasReceiverForIntent(new Intent(Constants.REPLACE_CELESTIAL)));
		// Destroying the main engine also cancels notification 1.
		assertNull(notifications().getNotification(1));

		// An engine destroyed with the screen off lets go of its receiver too.
		engine();
		// The screen is reported off before the engine made on the line above is destroyed.
		shadowOf((PowerManager) service.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		// engines.get(1) is that engine, since the first was index 0.
		engines.get(1).onDestroy();
		assertFalse(shadowOf(service.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_ON)));
	}

	@Test
	public void destroyedMainEngineLeavesThePreviewRunning() {
		makeActive();
		MyWallpaperService.MyEngine main = engine();
		MyWallpaperService.MyEngine preview = engine();
		((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, new Notification());
		main.onDestroy();
		// The destroyed main engine lets go of its renderer while the preview keeps its own.
		assertNull(main.getRenderer());
		assertNotNull(preview.getRenderer());
		assertNull(notifications().getNotification(1));
	}
}
