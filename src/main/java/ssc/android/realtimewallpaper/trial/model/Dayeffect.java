/*
 * Draws a glare texture that spins, grows slowly and fades in and then out with additive blending,
 * and after one fade cycle it stops drawing until reset.
 */
package ssc.android.realtimewallpaper.trial.model;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

import ssc.android.realtimewallpaper.trial.Shape;

public class Dayeffect extends Shape {
	
	private float alpha = 0.0f;
	public boolean shouldDecrease = false;
	public boolean shouldAnimate = true;

	public Dayeffect(int resId, float width, float height, Context ctx) {
		super(resId, width, height, ctx);
	}
	
	private final float INCREASE_INTERVAL = 0.02f;
	
	private float angle = 160f;
	private float scale = 1f;
	
	@Override
	public void draw(GL10 gl){
		if(shouldAnimate){
			if(!loaded){
				loadGLTexture(gl);
			}
			
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

			setAlpha(gl);
			
			gl.glLoadIdentity();
			
			// Translating to the centre, rotating and scaling, then translating back makes the
			// spin and growth happen about the texture's centre.
			gl.glTranslatef(x + w/2, y + h/2, 0f);
			
			gl.glRotatef((angle += 0.15f), 0, 0, 1);
			gl.glColor4f(1, 1, 1, alpha);
			gl.glScalef((scale += 0.0002f), scale, 1f);
			
			gl.glTranslatef(0f - w/2, 0f - h/2, 0f);
			
			super.draw(gl);
			
			gl.glBlendFunc(GL10.GL_DST_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			
			gl.glLoadIdentity();
			
		}
	}
	
	private void setAlpha(GL10 gl){
		if(shouldDecrease){
			// Alpha steps by 0.02 per draw, so it takes about 50 draws to rise and about 50 to
			// fall. The frame that crosses either limit only flips the state and leaves alpha
			// unchanged.
			if(alpha >= INCREASE_INTERVAL){
				alpha -= INCREASE_INTERVAL;
			} else {
				shouldAnimate = false;
			}
		} else if(!shouldDecrease){
			if(alpha + INCREASE_INTERVAL <= 1.0f){
				alpha += INCREASE_INTERVAL;
			} else {
				shouldDecrease = true;
			}
		}
	}
	
	@Override
	public void reset(){
		alpha = 0.0f;
		angle = 160f;
		scale = 1f;
		shouldAnimate = true;
		shouldDecrease = false;
	}
	
}
