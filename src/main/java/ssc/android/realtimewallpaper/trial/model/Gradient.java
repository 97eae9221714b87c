/*
 * Fills the area from 20% of the height to the full height with four vertically stacked color
 * bands drawn as one triangle strip. The colors are given per vertex. refreshColors blends the
 * per-vertex colors from the start set to the mid set over the first half of the current day or
 * night, and from the mid set to the end set over the second half.
 */
package ssc.android.realtimewallpaper.trial.model;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import ssc.android.realtimewallpaper.trial.MyMath;

public class Gradient {

	private FloatBuffer vertexBuffer;
	private FloatBuffer colorBuffer;
	
	private float[] srcColor;
	private float[] midColor;
	private float[] destColor;
	
	public int type;
	
	private float[] vertices;

	public Gradient(int type, float[] startColor, float[] midColor, float[] endColor, float width, float height, Context ctx) {

		// These are ten vertices in left/right pairs at 20%, 45%, 60%, 80% and 100% of the height.
		// Each colour array therefore needs four RGBA floats for each vertex.
		vertices = new float[] {
				0f,height*0.2f,0f,
				width,height*0.2f,0f,
				0f,height*0.45f,0f,
				width,height*0.45f,0f,
				0f,height*0.6f,0f,
				width,height*0.6f,0f,
				0f,height*0.8f,0f,
				width,height*0.8f,0f,
				0f,height,0f,
				width,height,0f
		};

		this.type = type;
		srcColor = startColor;
		this.midColor = midColor;
		destColor = endColor;
		
		setUp();
		refreshColors();
	}

	private void setUp(){
		ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(vertices.length*4);
		vertexByteBuffer.order(ByteOrder.nativeOrder());
		vertexBuffer = vertexByteBuffer.asFloatBuffer();
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);
		
		// The color buffer is sized from the start colours, so the end colours must not be longer,
		// or the indexed put in refreshColors throws IndexOutOfBoundsException.
		ByteBuffer colorByteBuffer = ByteBuffer.allocateDirect(srcColor.length*4);
		colorByteBuffer.order(ByteOrder.nativeOrder());
		colorBuffer = colorByteBuffer.asFloatBuffer();
		colorBuffer.put(srcColor);
		colorBuffer.position(0);

	}

	public void draw(GL10 gl){
		// Texturing is left disabled when draw returns.
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);

		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length/3);
		
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		
		gl.glBlendFunc(GL10.GL_DST_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

	}
	
	public void refreshColors(){
		int elapsed = MyMath.getMinutesInInterval();
		boolean isDay = MyMath.isDay();
		
		float elapsedPercent;
		float percentInterval;
		
		if(isDay){
			percentInterval = MyMath.getDayTimespan();
		} else {
			percentInterval = MyMath.getNightTimespan();
		}
		
		elapsedPercent = elapsed/percentInterval;
		
		float[] sourceColor;
		float[] targetColor;
		
		// First half blends start -> mid, second half blends mid -> end
		if(elapsedPercent <= 0.5f){
			sourceColor = srcColor;
			targetColor = midColor;
			elapsedPercent *= 2f;
		} else {
			sourceColor = midColor;
			targetColor = destColor;
			// For a timespan of 600 and elapsed 450, the first ratio is 0.75, which maps here to
			// (450 - 300)/300 = 0.5, halfway from mid to end.
			elapsedPercent = (elapsed - (percentInterval/2f))/(percentInterval/2f);
		}
		
		for(int i = 0;i < destColor.length;i++){
			float diff = targetColor[i] - sourceColor[i];
			// The indexed put leaves the buffer position at 0, which glColorPointer relies on.
			colorBuffer.put(i, sourceColor[i] + elapsedPercent*diff);
		}
		
	}

}
