/*
 * Drifts a translucent cloud horizontally across a band between 10% and 60% of the screen height,
 * at a random speed and from a random side. draw hides the cloud by clearing shouldShow once it
 * passes its stop x.
 */
package ssc.android.realtimewallpaper.trial.model;

import android.content.Context;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import ssc.android.realtimewallpaper.trial.Shape;

public class Cloud extends Shape {
	
	private float scale;
	private float INCREASE_X;
	private float ANIMATION_STOP_X;

	public Cloud(int resId, float width, float height, Context ctx) {
		super(resId, width, height, ctx);
		
		Random rand = new Random();
		float speed = rand.nextFloat();
		
		// The speed per draw is a random fraction between 0.015% and 0.04% of the screen width. On
		// a 1000 px screen with speed 0.5, that is 0.15 + 0.5 * 0.25 = 0.275 px.
		INCREASE_X = 0.00015f*this.displayMetrics.widthPixels + speed * (0.0004f*this.displayMetrics.widthPixels - 0.00015f*this.displayMetrics.widthPixels);
		
		this.x = (0f - 1.05f*width);
		this.y = rand.nextFloat() * (0.6f*this.displayMetrics.heightPixels - 0.1f*this.displayMetrics.heightPixels) + 0.1f*this.displayMetrics.heightPixels;
		
		ANIMATION_STOP_X = 1.5f*this.displayMetrics.widthPixels;
		
		boolean doFromRightScreen = rand.nextBoolean();
		
		// A right-side start flips the speed and the stop point, so the stop test in draw compares
		// in the opposite direction.
		if(doFromRightScreen){
			INCREASE_X = (0f - INCREASE_X);
			this.x = this.displayMetrics.widthPixels;
			
			ANIMATION_STOP_X = (0f - ANIMATION_STOP_X);
		}
		
		System.out.println("Cloud created ! x, y, v, scale: " + this.x + " " + this.y + " " + INCREASE_X + " " + scale);
	}

	@Override
	public void draw(GL10 gl){
		// The check runs before the move, so the cloud is still drawn once on the frame that
		// passes the stop.
		if((INCREASE_X > 0f && (x >= ANIMATION_STOP_X)) || (INCREASE_X < 0f && (x <= ANIMATION_STOP_X)) ){
			this.shouldShow = false;
			System.out.println("Cloud with x and y " + x + " " + y + " should NOT be shown anymore.");
		}
		
		gl.glBlendFunc(GL10.GL_DST_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f(1f, 1f, 1f, 0.8f);
		x += INCREASE_X;
		gl.glTranslatef(x, y, 0f);
		

		super.draw(gl);

		gl.glBlendFunc(GL10.GL_DST_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		gl.glColor4f(1f, 1f, 1f, 1f);
		// The identity reset keeps this translation from shifting whatever is drawn next.
		gl.glLoadIdentity();
		
		
	}
	
	/**
	 * Because draw picks the comparison from the sign of INCREASE_X, a right-to-left cloud needs a
	 * negative stop value.
	 */
	public void setAnimationStopX(float x){
		ANIMATION_STOP_X = x;
	}
}
