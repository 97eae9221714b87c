/*
 * Shoots a streak texture from near the top right toward the lower left, moving 4.5% of the width
 * and 1% of the height per draw while its x scale shrinks. It stops showing once it nears the
 * bottom or the left edge. reset relaunches it from a random x.
 */
package ssc.android.realtimewallpaper.trial.model;

import android.content.Context;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import ssc.android.realtimewallpaper.trial.Shape;

public class Meteor extends Shape {
	
	private Random rand;
	private float scale = 1.0f;

	public Meteor(int resId, float width, float height, Context ctx) {
		super(resId, width, height, ctx);
		
		this.x = this.displayMetrics.widthPixels;
		this.y = 0.9f*this.displayMetrics.heightPixels;

		this.ANIMATION_STOP_Y = 0.06f*this.displayMetrics.heightPixels;

		this.SPEED_X = 0.045f*this.displayMetrics.widthPixels;
		this.SPEED_Y = 0.01f*this.displayMetrics.heightPixels;

		this.MAX_X = this.displayMetrics.widthPixels;
		this.MIN_X = 0.04f*this.displayMetrics.widthPixels;
		
		rand = new Random();
	}
	
	/**
	 * Field initializers run before the constructor body, whatever their textual position.
	 */
	private float alpha = 0.8f;
	private float alphaDecrease = 0.03f;
	
	private float ANIMATION_STOP_Y;
	private float SPEED_X;
	private float SPEED_Y;
	
	private float MAX_X;
	private float MIN_X;
	
	@Override
	public void draw(GL10 gl){
		// The scale shrinks by 0.012 per draw until it reaches 0.2 or less.
		scale = scale <= 0.2f ? scale : scale - 0.012f;
		
		// The x scale comes before the translation, so it also scales the x position.
		gl.glScalef(scale, 1f, 1f);
		
		// The test runs before the move, so one more frame is drawn after the limit is passed.
		if(alpha <= 0.3f || y <= this.ANIMATION_STOP_Y || x <= 0f){
			this.shouldShow = false;
		}

		gl.glColor4f(1, 1, 1, 0.7f);

		x -= SPEED_X;
		y -= SPEED_Y;

		gl.glTranslatef(x, y, 0f);
		super.draw(gl);
		gl.glColor4f(1, 1, 1, 1);
	}

	@Override
	public void reset() {
		// The new scale falls between 1 and 3 and the new x between 4% of the width and the full
		// width.
		this.scale = rand.nextFloat()*2f + 1f;
		x = rand.nextFloat()*(MAX_X - MIN_X) + MIN_X;
		y = 0.95f*displayMetrics.heightPixels;
		alpha = 0.7f;
		shouldShow = true;
	}
}
