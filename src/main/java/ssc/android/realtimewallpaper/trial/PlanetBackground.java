package ssc.android.realtimewallpaper.trial;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

// Dirty way to render elements on the background without interfering with
// the background itself
public class PlanetBackground extends Background {

	private Shape animation;

	public PlanetBackground(Shape animation, int resourceId, float width, float height, Context ctx) {
		super(animation, resourceId, width, height, ctx);
		this.animation = animation;
	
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
