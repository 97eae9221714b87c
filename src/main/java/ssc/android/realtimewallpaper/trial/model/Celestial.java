/*
 * Moves a sun or moon texture one fixed step per draw call along a straight diagonal path. The
 * path starts at 20% of the screen width and 30% of its height and spans 70% of the width and 80%
 * of the height. refreshPosition places the body where the elapsed part of the current day or
 * night puts it, and draw asks for a replacement once the body passes the path's end.
 */
package ssc.android.realtimewallpaper.trial.model;

import android.content.Context;
import android.content.Intent;

import javax.microedition.khronos.opengles.GL10;

import ssc.android.realtimewallpaper.trial.Constants;
import ssc.android.realtimewallpaper.trial.MyMath;
import ssc.android.realtimewallpaper.trial.Shape;

public class Celestial extends Shape {
	
	public static int CELESTIAL_SUN = 0;
	public static int CELESTIAL_MOON = 1;
	
	private float START_POS_X = 0;
	private float START_POS_Y;
	
	private float DELTA_X;
	private float DELTA_Y;
	
	private float imageWidthHalf;
	
	public int type;
	
	private float increase_interval_x;
	private float increase_interval_y;
	
	public Celestial(int resId, float width, float height, Context ctx, int type) {

		super(resId, width, height, ctx);

		this.type = type;
		
		START_POS_X = 0.2f*this.displayMetrics.widthPixels;
		START_POS_Y = 0.3f*this.displayMetrics.heightPixels;
		
		DELTA_X = 0.7f*this.displayMetrics.widthPixels;
		DELTA_Y = 0.8f*this.displayMetrics.heightPixels;
		
		// Each draw step is the path length divided by the timespan times 1000. On a 1000 px wide
		// screen with a timespan of 600, x advances 700/600000, about 0.00117 px per draw.
		increase_interval_x = (MyMath.isDay() ? DELTA_X/(MyMath.getDayTimespan()*1000) : DELTA_X/(MyMath.getNightTimespan()*1000));
		increase_interval_y = (MyMath.isDay() ? DELTA_Y/(MyMath.getDayTimespan()*1000) : DELTA_Y/(MyMath.getNightTimespan()*1000));
		
		System.out.println("Inc interval y : " + increase_interval_y + " timespan: " + MyMath.getDayTimespan());
		
		// After the next line this equals half the texture width, provided both display metrics
		// report the same width. The same offset is also subtracted from y to centre the image.
		imageWidthHalf = 0.5f * width / ctx.getResources().getDisplayMetrics().widthPixels;
		imageWidthHalf = this.displayMetrics.widthPixels * imageWidthHalf;
		
		refreshPosition();
	}
	
	@Override
	public void draw(GL10 gl){
		
		x += increase_interval_x;
		y += increase_interval_y;
		
		gl.glTranslatef(x - imageWidthHalf, y - imageWidthHalf, 0f);
		
		gl.glColor4f(1f, 1f, 1f, 1f);
		super.draw(gl);
		
		// Past the end of its path: ask for the celestial to be replaced
		if(x >= (START_POS_X + DELTA_X) || y >= (START_POS_Y + DELTA_Y)){
			// This broadcast is sent on every draw while the body is past the end, not just once.
			Intent i = new Intent();
			i.setAction(Constants.REPLACE_CELESTIAL);
			System.out.println("Replace Da Celestial pluxplux !!!!!");
			this.ctx.sendBroadcast(i);
		}
	}
	
	public void refreshPosition(){
		int elapsed = MyMath.getMinutesInInterval();
		
		// The 1000 cancels the one in the step, so x = START_POS_X + DELTA_X * elapsed/timespan.
		// For elapsed 300 of 600 on a 1000 px screen, x = 200 + 350 = 550.
		float x_pos_in_minutes = elapsed * 1000 * (increase_interval_x);
		float y_pos_in_minutes = elapsed * 1000 * (increase_interval_y);
		
		x = (START_POS_X + x_pos_in_minutes);
		y = (START_POS_Y + y_pos_in_minutes);
		
		System.out.println("y should be :" + y);
		
	}
	
	/**
	 * refreshPosition reuses the stored steps, so call this first when day and night switch.
	 */
	public void refreshSpeed(){
		increase_interval_x = (MyMath.isDay() ? DELTA_X/(MyMath.getDayTimespan()*1000) : DELTA_X/(MyMath.getNightTimespan()*1000));
		increase_interval_y = (MyMath.isDay() ? DELTA_Y/(MyMath.getDayTimespan()*1000) : DELTA_Y/(MyMath.getNightTimespan()*1000));
	}

}
