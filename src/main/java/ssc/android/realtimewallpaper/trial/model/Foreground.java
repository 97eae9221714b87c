/*
 * Tints a foreground texture gray, from 0.5 to 1 and back to 0.5 over the day, and from 0.5 down
 * to 0 and back up over the night. The tint changes only when refresh is called.
 */
package ssc.android.realtimewallpaper.trial.model;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

import ssc.android.realtimewallpaper.trial.MyMath;
import ssc.android.realtimewallpaper.trial.Shape;

public class Foreground extends Shape {
	
	private float changePerMinuteDay;
	private float changePerMinuteNight;
	private float color;

	public Foreground(int resId, float width, float height, Context ctx) {
		super(resId, width, height, ctx);
		
		// 0.5 spread over half the timespan is one over the timespan per minute.
		changePerMinuteDay = 0.5f/(MyMath.getDayTimespan()/2f);
		changePerMinuteNight = 0.5f/(MyMath.getNightTimespan()/2f);
		
		this.color = 1f;
	}
	
	@Override
	public void draw(GL10 gl){
		gl.glColor4f(color, color, color, 1f);
		
		super.draw(gl);
	}
	
	public void refresh(){
		int elapsed = MyMath.getMinutesInInterval();
		int timespan = 0;
		boolean isDay = MyMath.isDay();
		
		if(isDay){
			timespan = MyMath.getDayTimespan();
		} else {
			timespan = MyMath.getNightTimespan();
		}
		
		if(isDay && elapsed <= timespan/2f){
			color = 0.5f + changePerMinuteDay*elapsed;
		} else if(isDay && elapsed > timespan/2f){
			// With a day timespan of 600 and elapsed 450, color = 1 - (0.75 - 0.5) = 0.75.
			color = 1f - ((elapsed*changePerMinuteDay) - 0.5f);
		} else if(!isDay && elapsed <= timespan/2f){
			color = 0.5f - (elapsed*changePerMinuteNight);
		} else {
			// In the second half of the night the tint climbs from 0 back to 0.5.
			color = (elapsed*changePerMinuteNight) - 0.5f;
		}
	}

}
