package ssc.android.realtimewallpaper.trial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.DisplayMetrics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured quad of w x h with its corner at the origin. Subclasses translate, rotate and scale
 * before they call draw.
 */
public class Shape {

	protected float x = 0, y = 0;
	protected float w, h;
	protected Context ctx;
	protected DisplayMetrics displayMetrics;
	/**
	 * The renderer draws only shapes that show; a cloud and the meteor hide themselves when done.
	 */
	protected boolean shouldShow = true;
	protected boolean loaded = false;

	private int resourceId;
	private int[] textures = new int[1];
	private FloatBuffer vertexBuffer;
	private FloatBuffer textureBuffer;

	public Shape(int resourceId, float width, float height, Context ctx) {
		this.resourceId = resourceId;
		this.w = width;
		this.h = height;
		this.ctx = ctx;
		displayMetrics = ctx.getResources().getDisplayMetrics();

		// Bitmap rows run top down, so the quad's bottom corners take the texture's last row.
		vertexBuffer = toBuffer(new float[] { 0f, 0f, 0f, w, 0f, 0f, 0f, h, 0f, w, h, 0f });
		textureBuffer = toBuffer(new float[] { 0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f });
	}

	private static FloatBuffer toBuffer(float[] values) {
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(values.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		FloatBuffer buffer = byteBuffer.asFloatBuffer();
		buffer.put(values);
		buffer.position(0);
		return buffer;
	}

	/**
	 * Decodes the drawable and uploads it as this shape's texture; needs the GL thread.
	 */
	public void loadGLTexture(GL10 gl) {
		Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), resourceId);
		gl.glGenTextures(1, textures, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
		loaded = true;
	}

	public void draw(GL10 gl) {
		if (!loaded)
			loadGLTexture(gl);
		// Gradient turns texturing off for itself.
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	public void reset() {
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getWidth() {
		return w;
	}

	public float getHeight() {
		return h;
	}
}
