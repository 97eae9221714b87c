/*
 * Checks MyMath's day window arithmetic against the hour and minute read before each test. isDay
 * holds from the begin hour up to, but not including, the end hour. Day and night spans and the
 * minutes since the current day or night began come from those two static bounds, so each case
 * sets both through day before asserting.
 */
package ssc.android.realtimewallpaper.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.format.Time;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyMathTest {
	private int hour, minute;

	@Before
	public void readClock() {
		Time now = new Time();
		now.setToNow();
		hour = now.hour;
		minute = now.minute;
	}

	private static void day(int begin, int end) {
		MyMath.setDayBegin(begin);
		MyMath.setDayEnd(end);
	}

	@Test
	public void dayIsFromItsBeginUpToItsEndHour() {
		// Begin is inclusive: a day that starts this hour covers now.
		day(hour, hour + 1);
		assertTrue(MyMath.isDay());
		// End is exclusive: a day ending this hour no longer covers now.
		day(hour - 1, hour);
		assertFalse(MyMath.isDay());
		day(hour + 1, hour + 2);
		assertFalse(MyMath.isDay());
	}

	@Test
	public void minutesCountFromTheStartOfTheDayOrNight() {
		day(hour - 2, hour + 8);
		// Ten hours of day is 600 minutes, leaving 14 hours, or 840 minutes, of night.
		assertEquals(600, MyMath.getDayTimespan());
		assertEquals(840, MyMath.getNightTimespan());
		// The day began two hours ago, so 120 minutes plus the current minute have passed.
		assertEquals(120 + minute, MyMath.getMinutesInInterval());
		// Night after the day's end.
		day(hour - 5, hour - 3);
		assertEquals(180 + minute, MyMath.getMinutesInInterval());
		// Night before the day's begin started at the previous day's end.
		day(hour + 2, hour + 10);
		// Yesterday's day ended at hour + 10, which is 24 - 10 = 14 hours before now.
		assertEquals(14 * 60 + minute, MyMath.getMinutesInInterval());
	}

	@Test
	public void moonPhaseIndexesTheNinePhases() {
		int phase = MyMath.getMoonPhase();
		// Nine phases, indexed 0 to 8.
		assertTrue(phase >= 0 && phase <= 8);
	}
}
