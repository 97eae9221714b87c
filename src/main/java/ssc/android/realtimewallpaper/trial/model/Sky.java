/*
 * Lays a sky texture over the scene, with its y set to the screen height minus the texture height.
 * Its alpha is 0 by day, and at night it follows steps by tenths of the night, peaking at 0.45
 * between 50% and 60%. Before the first refresh the alpha is 0.15.
 */
package ssc.android.realtimewallpaper.trial.model;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

import ssc.android.realtimewallpaper.trial.MyMath;
import ssc.android.realtimewallpaper.trial.Shape;

public class Sky extends Shape {
	
	private float alpha;
	
	public Sky(int resId, float width, float height, Context ctx) {
		super(resId, width, height, ctx);
		
		this.y = this.displayMetrics.heightPixels - height;

		alpha = 0.15f;
		
	}
	
	@Override
	public void draw(GL10 gl){
		
		// After drawing, colour and blend are put back to opaque white and the shared blend mode.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		gl.glColor4f(1, 1, 1, alpha);
		gl.glTranslatef(x, y, 0f);
		
		super.draw(gl);
		
		gl.glColor4f(1, 1, 1, 1);
		
		gl.glBlendFunc(GL10.GL_DST_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}
	
	public void refresh(){
		float elapsed = MyMath.getMinutesInInterval();
		// This percent is computed even by day, where it goes unused.
		float percent = elapsed/MyMath.getNightTimespan();
		
		System.out.println("night percent: " + percent);
		
		if(MyMath.isDay()){
			alpha = 0f;
		} else {
			
			System.out.println("Sky refresh, percent is " + percent);
			
			// Elapsed 270 of 600 gives 0.45, so alpha is 0.4. A percent of exactly 0, or above
			// 0.9, falls through to 0.1.
			if(percent > 0 && percent <= 0.1f){
				alpha = 0.05f;
			} else if(percent > 0.1f && percent <= 0.2f){
				alpha = 0.20f;
			} else if(percent > 0.2f && percent <= 0.3f){
				alpha = 0.25f;
			} else if(percent > 0.3f && percent <= 0.4f){
				alpha = 0.3f;
			} else if(percent > 0.4f && percent <= 0.5f){
				alpha = 0.4f;
			} else if(percent > 0.5f && percent <= 0.6f){
				alpha = 0.45f;
			} else if(percent > 0.6 && percent <= 0.7){
				alpha = 0.4f;
			} else if(percent > 0.7f && percent <= 0.8f){
				alpha = 0.3f;
			} else if(percent > 0.8f && percent <= 0.9f){
				alpha = 0.2f;
			} else {
				alpha = 0.1f;
			}
		}
	}

}
