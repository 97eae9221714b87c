package ssc.android.realtimewallpaper.trial;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

// Dirty way to render elements on the background without interfering with
// the background itself
public class PlanetBackground extends Background {

	private Shape animation;

	public PlanetBackground(Shape i, int d, float x, float y, Context ctx) {
		super(i, d, x, y, ctx);
		this.animation = i;
	
	}

	/**
	 * Both textures load lazily on first draw, where the GL context is available, before the
	 * identity reset and the base draw.
	 */
	@Override
	public void draw(GL10 gl) {

		// If not yet loaded, load textures!!
		if (!loaded)
			loadGLTexture(gl);
		if(!animation.loaded)
			animation.loadGLTexture(gl);
		
		// load the identity matrix
		gl.glLoadIdentity();
		super.draw(gl);
	}

}
