/*
 * Draws a texture at a fixed 0.8 alpha, offset by a constant 520 by 140 translation regardless of
 * screen size.
 */
package ssc.android.realtimewallpaper.trial.model;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

import ssc.android.realtimewallpaper.trial.Shape;

public class Reflection extends Shape {

	public Reflection(int resId, float width, float height, Context ctx) {
		super(resId, width, height, ctx);
	}
	
	@Override
	public void draw(GL10 gl){
		gl.glColor4f(1f, 1f, 1f, 0.8f);
		gl.glTranslatef(520f, 140f, 0f);
		
		super.draw(gl);
	}

}
