/*
 * Shape subtype that hands its drawable resource and size straight to Shape's constructor.
 */
package ssc.android.realtimewallpaper.trial;

import android.content.Context;

public class Background extends Shape {

	public Background(Shape parent, int resourceId, float width, float height, Context ctx){
		super(resourceId, width, height, ctx);
	}
}
