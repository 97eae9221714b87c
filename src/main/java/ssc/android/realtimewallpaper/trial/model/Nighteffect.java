/*
 * Draws between two and eight small sparkles from one 128x128 texture, with additive blending.
 * Each sparkle waits a random number of draws, fades in and then out once, and stays hidden until
 * reset gives it a new position, scale, speed and delay. The width and height arguments only bound
 * where sparkles may appear.
 */
package ssc.android.realtimewallpaper.trial.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import ssc.android.realtimewallpaper.trial.Shape;

public class Nighteffect extends Shape {
	
	private float angle = 0f;
	
	private List<Twinkle> twinkles;
	private int twinkleCount;
	
	private Random rnd;

	public Nighteffect(int resId, float width, float height, Context ctx) {
		// The texture is always set up at 128x128, whatever size is passed in.
		super(resId, 128, 128, ctx);
		
		System.out.println("nighteffect created with " + width + " " + height);
		
		rnd = new Random();
		
		twinkles = new ArrayList<Twinkle>();
		
		rnd.setSeed(System.currentTimeMillis());
		
		float TWINKLE_MAX_Y = 0.9f*this.displayMetrics.heightPixels - height/2f;
		float TWINKLE_MIN_Y = 0.5f*this.displayMetrics.heightPixels;
		
		float TWINKLE_MAX_X = 0.9f*this.displayMetrics.widthPixels - width/2f;
		float TWINKLE_MIN_X = 0f - w/2f;
		
		// nextInt(7) gives 0 to 6, so there are 2 to 8 sparkles.
		twinkleCount = 2 + rnd.nextInt(7);
		
		for(int i = 0; i < twinkleCount; i++){
			
			// Each sparkle gets a fade step of 0.03 to 0.05, a delay of 0 to 49 draws and a scale
			// of 0.3 to 0.8.
			float alpha_increase = 0.03f + rnd.nextFloat()*(0.05f - 0.03f);
			int delay = rnd.nextInt(50);
			float scale = 0.3f + rnd.nextFloat() * 0.5f;
			// Positions are divided by the scale since translation happens after scaling
			float twinkle_x = rnd.nextFloat()*((TWINKLE_MAX_X/scale) - (TWINKLE_MIN_X)/scale) + (TWINKLE_MIN_X)/scale;
			float twinkle_y = rnd.nextFloat()*((TWINKLE_MAX_Y/scale) - (TWINKLE_MIN_Y)/scale) + (TWINKLE_MIN_Y)/scale;
			
			twinkles.add(new Twinkle(twinkle_x, twinkle_y, alpha_increase, delay, scale));
		}
	}
	
	@Override
	public void draw(GL10 gl){
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		
		for(Twinkle t : twinkles){
			if(t.shouldDraw()){
				// Reloading the identity for each sparkle stops the scales and translations from
				// compounding between sparkles.
				gl.glLoadIdentity();
				
				t.setAlpha();
				gl.glColor4f(1, 1, 1, t.alpha);
				gl.glScalef(t.scale, t.scale, 1f);
				gl.glTranslatef(t.x, t.y, 0f);
				
				super.draw(gl);
			}
		}
		
		gl.glLoadIdentity();
		gl.glBlendFunc(GL10.GL_DST_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}
	
	@Override
	public void reset() {
		
		for(Twinkle t : twinkles){
			t.reset();
		}
	}

	/**
	 * This is an inner class because reset draws on the outer random source, sizes and display
	 * metrics.
	 */
	private class Twinkle {

		public Twinkle(float x, float y, float increase, int delay, float scale) {
			this.x = x;
			this.y = y;
			this.scale = scale;
			this.increase = increase;
			this.delay = delay;
		}

		public float alpha = 0f;
		public boolean shouldDecrease = false;
		private boolean shouldAnimate = true;
		public float x;
		public float y;
		public float scale;
		public float increase;
		public int delay;
		private int delayCount;

		public boolean shouldDraw() {
			// The counter advances on every draw call, including calls after the sparkle has
			// finished.
			delayCount++;
			return (shouldAnimate && (delayCount >= delay));
		}

		public void setAlpha() {
			if (shouldDecrease) {
				// A step of 0.04 gives about 25 draws to brighten and 25 to fade. After that
				// shouldDraw returns false until reset.
				if (alpha >= increase) {
					alpha -= increase;
				} else {
					shouldAnimate = false;
				}
			} else if (!shouldDecrease) {
				if (alpha + increase <= 1.0f) {
					alpha += increase;
				} else {
					shouldDecrease = true;
				}
			}
		}
		
		/**
		 * New x spans the screen width, shifted left by half the texture. New y falls between 60%
		 * of the height and the height minus half the texture. New scale is 0.2 to 1.0, and x and
		 * y are stored divided by it as in the constructor.
		 */
		public void reset(){
			this.shouldAnimate = true;
			this.alpha = 0f;
			this.shouldDecrease = false;
			
			this.x = 0f - w/2f + rnd.nextInt(displayMetrics.widthPixels);
			this.y = rnd.nextFloat()*(displayMetrics.heightPixels-(h/2f) - (0.6f*displayMetrics.heightPixels)) + (0.6f*displayMetrics.heightPixels);
			increase = 0.03f + rnd.nextFloat()*(0.05f - 0.03f);
			scale = 0.2f + rnd.nextFloat()*(1f - 0.2f);
			x /= scale;
			y /= scale;
			
			delay = rnd.nextInt(50);
			
			delayCount = 0;
		}
	}

}
