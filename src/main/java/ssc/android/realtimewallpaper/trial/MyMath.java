package ssc.android.realtimewallpaper.trial;

import android.text.format.Time;

/**
 * 
 * This class contains some helper methods for time / position calculations.
 *
 */
public class MyMath {
     //time spans used.
	private static int DAY_BEGIN = 8;
	/**
	 * Hours 0..23, changed through the setters, which keep the two spans summing to 24.
	 */
	private static int DAY_END = 20;
	private static int TIMESPAN_DAY = 12;
	private static int TIMESPAN_NIGHT = 12;
	private static Time t;
	
	//moon calculation
	private static final int REFERENCE_YEAR = 2013;
	private static final int REFERENCE_MONTH = 2;
	private static final int REFERENCE_DAY = 27;
	private static final long DAY_IN_MILIS = 1000l * 60 * 60 * 24;
	private static final double MOONCYCLE = 2.55144282E09;
	private static final double DIVIDER = 3.69125;
	
	/*
	 * Set the hour day begin.
	 */
	public static void setDayBegin(int value) {
		DAY_BEGIN = value;
		System.out.println("Set DayBegin called");
		// Uses the current DAY_END; e.g. begin 8 and end 20 give 12 hours of day and 12 of night.
		TIMESPAN_DAY = DAY_END - DAY_BEGIN;
		TIMESPAN_NIGHT = 24 - TIMESPAN_DAY;
	}
	
	/*
	 * Set the hour day ends, -> night is beginning.
	 */
	public static void setDayEnd(int value) {
		DAY_END = value;
		TIMESPAN_DAY = DAY_END - DAY_BEGIN;
		TIMESPAN_NIGHT = 24 - TIMESPAN_DAY;
	}
	
	/**
	 * @return Nighttimespan in minutes
	 */
	public static int getNightTimespan() {
		return TIMESPAN_NIGHT * 60;
	}
	
	/**
	 * @return Daytimespan in minutes
	 */
	public static int getDayTimespan() {
		return TIMESPAN_DAY * 60;
	}
	
	/**
	 *  Determine whenever it is currently day or not.
	 * @return true if day.
	 */
	public static boolean isDay() {
		if (t == null) {
			t = new Time();
		}
		t.setToNow();
		// Day is the half-open range [DAY_BEGIN, DAY_END), so the hour DAY_END is already night.
		return (t.hour < DAY_END && t.hour >= DAY_BEGIN);
	}
	
	/**
	 *  @return the total number of minutes that have passed within current interval,
	 * if day between day_begin & day_end, if night between between night_begin & night_end.
	 */
	public static int getMinutesInInterval() {
		if (t == null) {
			t = new Time();
		}
		t.setToNow();
		int h;
		if (t.hour >= DAY_END) {
			h = t.hour - DAY_END;
		} else if (t.hour < DAY_BEGIN) {
			// Counts from the night that began at DAY_END the previous day; e.g. begin 8, night
			// 12, hour 3 gives 12 - 5 = 7.
			h = TIMESPAN_NIGHT - (DAY_BEGIN - t.hour);
		} else {
			h = t.hour - DAY_BEGIN;
		}
		System.out.println("Get minutes in interval: day begin, end : " + DAY_BEGIN + " " + DAY_END);
		return h*60 + t.minute; //no need to consider seconds.
	}
	
	/*
	 * Calculate current moonphase for range [0..8].
	 * reference moon: 27.03.2013 (Time months are zero based)
	 * time passed since the reference date modulo the moon cycle, in days, divided by DIVIDER,
	 * rounded.
	 */
	public static int getMoonPhase() {
		    if (t == null) {
		      t = new Time();
		    }
		    // Time.set takes a zero-based month and sets local midnight.
		    t.set(REFERENCE_DAY, REFERENCE_MONTH, REFERENCE_YEAR); 
		    long delta = System.currentTimeMillis() - t.toMillis(true);
	   
		    // MOONCYCLE in ms is about 29.53 days; divided by 3.69125 that is about 8, so the
		    // rounded result is 0..8.
		    double phase = delta % MOONCYCLE;
		    System.out.println("delta: " + phase  );
		    phase = (phase / DAY_IN_MILIS) / DIVIDER;
		   
		    System.out.println("unrounded : " + phase );
		    
		    int rounded = (int) Math.round(phase);
		    System.out.println("rounded: " + rounded );
		   
		    return rounded;
	}
}
