/*
 * Keeps the wallpaper's shapes in a map sorted by integer key and draws them each frame over a day
 * or night background gradient, in ascending key order. The constructor builds the initial scene
 * for the current time through initPolygons; onDrawFrame then caps the frame rate, draws, drops
 * hidden clouds and at random spawns clouds and resets the meteor. onUserPresent, onResume and a
 * REPLACE_CELESTIAL broadcast bring the gradient, sun or moon and light effects back in line with
 * the clock and preferences. Each later access to the shape map holds the map's lock, so a
 * broadcast cannot change it during a frame's iteration.
 */
package ssc.android.realtimewallpaper.trial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.DisplayMetrics;

import java.util.Collections;
import java.util.Iterator;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

import ssc.android.realtimewallpaper.trial.model.Celestial;
import ssc.android.realtimewallpaper.trial.model.Cloud;
import ssc.android.realtimewallpaper.trial.model.Dayeffect;
import ssc.android.realtimewallpaper.trial.model.Foreground;
import ssc.android.realtimewallpaper.trial.model.Gradient;
import ssc.android.realtimewallpaper.trial.model.Meteor;
import ssc.android.realtimewallpaper.trial.model.Nighteffect;
import ssc.android.realtimewallpaper.trial.model.Sky;

/**
 * This is the renderer class which draws the background image (gradient). <br/>
 * Here, every shape is added to a SORTED treemap. <br/>
 * When onDrawFrame() is called, every visible object in this treemap will be drawn
 * by calling its draw() method.
 * 
 */
public class FantasyRenderer implements GLWallpaperService.Renderer{
	
	/**
	 * Iterating this synchronized view is only safe inside synchronized (objects), which every
	 * loop over it keeps.
	 */
	private SortedMap<Integer, Shape> objects;
	private int[] moonphases;
	private Gradient gradient;
	/**
	 * Time the previous frame finished throttling; starting at zero makes the first gap huge, so
	 * the first frame never sleeps.
	 */
	private long lastTime = 0;
	/**
	 * Created lazily on the first frame; createCloud uses it, so it must not run before
	 * onDrawFrame has.
	 */
	Random rand;
	private DisplayMetrics displayMetrics;
	/**
	 * Number of clouds in the map: incremented in createCloud, decremented when onDrawFrame drops
	 * a hidden cloud, and checked against MAXCLOUDS before spawning.
	 */
	private int cloudIndex = 0; //to be able to add multiple clouds
	private int MAXCLOUDS = 4;
	private Context ctx;
	private int[] cloudDrawables;
	  private TreeMap<Integer, Shape> tmp;
	  
	  /**
	   * Per-frame chance of a new cloud; divided by 1.2 per created cloud and multiplied back when
	   * one is removed, so with two clouds alive it is .001 / 1.44, about .00069.
	   */
	  private float probability = .001f;
	  int[] texture = new int[1];
	  /**
	   * Per-frame chance of resetting the meteor while showMeteor is set; compared against the
	   * same random draw as the clouds.
	   */
	  private float meteorProbability = .004f;
	  /**
	   * Set by onUserPresent from the meteor preferences and time of day; false until that first
	   * runs.
	   */
	  private boolean showMeteor = false;
	  /**
	   * Portrait-oriented display size: width is the shorter side and height the longer, whatever
	   * the current orientation.
	   */
	  private float height, width;
	
	public FantasyRenderer(Context ctx, MyPreferences pref){
	 	this.ctx = ctx;
	 	displayMetrics = ctx.getResources().getDisplayMetrics();
	 	
	 	// initPolygons overwrites this map, so ShapeComparator no longer orders the shapes once
	 	// construction ends.
	 	objects = new TreeMap<Integer, Shape>(new ShapeComparator());
	  System.out.println("Renderer constructor");
	  width = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
	  height = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
	  initPolygons();
	}
	
	public void onDrawFrame(GL10 gl) {

		//limit the frame rate
		long t = System.currentTimeMillis();
		long tmp = t-lastTime;
		// Caps frames at one per 60 ms: if 25 ms passed since the last frame, the thread sleeps 35
		// ms. A gap of zero or less, e.g. after the clock moved back, skips the sleep.
		if (tmp < 60 && tmp > 0) {
			try {
				Thread.sleep(60-tmp);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Taken after the sleep, so the next gap is measured from the end of this throttle.
		lastTime = System.currentTimeMillis();


		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		// Drawn first and outside the lock, so every shape in the map lies over it.
		gradient.draw(gl);
		synchronized (objects) {
			Iterator<Shape> iter = objects.values().iterator();
			while (iter.hasNext()) {
				Shape s = iter.next();
				if (s.shouldShow) {
					s.draw(gl);
					// Resets the modelview matrix so one shape's transforms do not carry over to
					// the next.
					gl.glLoadIdentity();
				} else if (!s.shouldShow && s instanceof Cloud) {
					// Removing through the iterator drops the entry mid-iteration without a
					// ConcurrentModificationException; hidden shapes other than clouds stay in the
					// map and are only skipped.
					iter.remove();
					System.out
							.println("************\n\n cloud removed.\n\n**************");
					cloudIndex--;
					// Undoes createCloud's division, restoring the spawn chance to what it was
					// before this cloud appeared.
					probability *= 1.2f;
				}
			}
		}

		//logic to create a new cloud periodically (random)
		if (rand == null) {
			rand = new Random();
		}
		double rnd = rand.nextDouble();
		// Expired trials get no new clouds, and the cap keeps at most MAXCLOUDS clouds alive.
		if (rnd <= probability
				&& cloudIndex < MAXCLOUDS && !MyPreferences.expired) {
			createCloud();
		}
		if (!showMeteor) return;
		
		// Reuses the cloud draw; since probability stays near or below .001 and meteorProbability
		// is .004, any frame that spawns a cloud also resets the meteor when meteors are shown.
		if (rnd <= meteorProbability) {
			resetMeteor();
		}
	}

	public void onSurfaceChanged(GL10 gl, int w, int h) {
	
		if (height == 0) {
			height = 1;
		}

		// w and h are not used; the viewport and projection always span the display's shorter side
		// by its longer side, matching the width and height fields that size the shapes.
		int w2 = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
		int h2 = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
		
		gl.glMatrixMode(GL10.GL_PROJECTION);			//Select The Projection Matrix
		gl.glLoadIdentity();							//Reset The Projection Matrix
		gl.glViewport(0, 0, w2, h2);
		System.out.println("w / h " + w2 + " " + h2);
		// Orthographic projection with one unit per pixel, origin at the bottom left and depth
		// range 0 to 1.
		gl.glOrthof(0, w2, 0, h2, 0 , 1);
		
		System.out.println("surface changed!");
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		System.out.println("Surface created");
		// Registered on each surface creation; release undoes it.
		ctx.registerReceiver(receiver, new  IntentFilter(Constants.REPLACE_CELESTIAL));
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glClearDepthf(1.0f);							//Depth Buffer Setup
		// With GL_LEQUAL a later fragment at equal depth still passes, so draw order decides
		// overlaps at the same depth.
		gl.glDepthFunc(GL10.GL_LEQUAL);					//The Type Of Depth Testing To Do
		gl.glBlendFunc(GL10.GL_DST_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_BLEND);

		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
	}
	
	/**
	 * Creates the initial shapes and the background gradient.
	 */
	private void initPolygons() {
      // Must run before any frame, since drawing and every later path assume the gradient and the
      // CELESTIAL, MOUNTAINS and METEOR entries exist.
      System.out.println("Init polygons!");
      //resources
      moonphases = new int[9];
      // Nine entries, one for each rounded value 0 to 8 that MyMath.getMoonPhase returns, which is
      // used directly as the index here and in checkCelestial.
      moonphases[0] = R.drawable.moon_0;
      moonphases[1] = R.drawable.moon_1;
      moonphases[2] = R.drawable.moon_2;
      moonphases[3] = R.drawable.moon_3;
      moonphases[4] = R.drawable.moon_4;
      moonphases[5] = R.drawable.moon_5;
      moonphases[6] = R.drawable.moon_2;
      moonphases[7] = R.drawable.moon_7;
      moonphases[8] = R.drawable.moon_0;
      
      cloudDrawables = new int[5];
      // Five drawables; createCloud picks one with rand.nextInt(5), so that bound must match this
      // array's length.
      cloudDrawables[0] = R.drawable.cloud_0;
      cloudDrawables[1] = R.drawable.cloud_1;
      cloudDrawables[2] = R.drawable.cloud_4;
      cloudDrawables[3] = R.drawable.cloud_5;
      cloudDrawables[4] = R.drawable.cloud_6;
      
      tmp = new TreeMap<Integer, Shape>();
		
			tmp.put(Constants.STARS, new Sky(R.drawable.star1, width,  width * 1.2f, ctx));
			Foreground foreground = new Foreground(R.drawable.foreground_2, width, height * 0.6f, ctx);
			// Refreshed before it is first drawn; onResume refreshes it again.
			foreground.refresh();
			tmp.put(Constants.MOUNTAINS, foreground);
			
  		tmp.put(Constants.METEOR, new Meteor(R.drawable.meteor, width * 0.2f, width * 0.1f, ctx));
  		double phase = MyMath.getMoonPhase();
  		System.out.println("Moonphase: " + phase);
  		Celestial celestial;
  		int type;
  		float[] srcColor, midColor, destColor;
			// Day or night is decided once from the clock; the sun or moon, the gradient colours
			// and the optional effect all follow that choice.
			if (MyMath.isDay()) {
				celestial = new Celestial(R.drawable.sun6, width* 0.6f, width * 0.6f, ctx,
						Celestial.CELESTIAL_SUN);
				type = Constants.GRADIENT_DAY;
				srcColor = Constants.GRADIENT_DAY_SRCCOLOR;
				midColor = Constants.GRADIENT_DAY_MIDCOLOR;
				destColor = Constants.GRADIENT_DAY_DESTCOLOR;
  			if (MyPreferences.showAnimations) {
  				Dayeffect d = new Dayeffect(R.drawable.sunflare, width, height, ctx);
  				float flareX = (celestial.getX() - d.getWidth() / 2f);
  				float flareY = celestial.getY() - d.getHeight() / 2f;
  				d.setX(flareX);
  				d.setY(flareY);
  				tmp.put(Constants.DAYEFFECT, d);
  			}
  		} else {
  			celestial = new Celestial(moonphases[MyMath.getMoonPhase()], width * 0.4f, width * 0.4f, ctx,
						Celestial.CELESTIAL_MOON);
  			type = Constants.GRADIENT_NIGHT;
				srcColor = Constants.GRADIENT_NIGHT_SRCCOLOR;
				midColor = Constants.GRADIENT_NIGHT_MIDCOLOR;
				destColor = Constants.GRADIENT_NIGHT_DESTCOLOR;
  			if (MyPreferences.showAnimations) {
  				tmp.put(Constants.NIGHTEFFECT, new Nighteffect(R.drawable.nighteffect_new, width/2f, width/2f, ctx));
  			}
  		}
  		// The gradient keeps its type, which onUserPresent compares against the clock to decide
  		// whether to rebuild it.
  		gradient =new Gradient(type, srcColor, midColor, destColor, width, height, ctx);
  		gradient.refreshColors();
  		celestial.refreshSpeed();
  		celestial.refreshPosition();
  		tmp.put(Constants.CELESTIAL, celestial);
  		// From here ordering comes from tmp's natural Integer order, e.g. STARS 1 first and METEOR
  		// 31 last.
  		objects = Collections.synchronizedSortedMap(tmp);
	}
	
	public void release() {
		 System.out.println("released");
		 // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
		 // e.g. if release runs twice or before onSurfaceCreated; that is caught and logged.
		 try {
		 ctx.unregisterReceiver(receiver);
		 } catch (Exception e) {
				 System.out.println("Exception in release, " + e.getMessage());
		 }
	}
	 
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		 @Override
		 public void onReceive(Context context, Intent i) {
			 String s = i.getAction();
			 if (s.equals(Constants.REPLACE_CELESTIAL)) {
				 checkCelestial();
			 }
		 }
	 
	 };

	 /*
	  * Settings changed, oritentation changed, etc ...
	  */
	 public void onUserPresent() {
		 System.out.println("on user present!");
		 
		 System.out.println("Day? " + MyMath.isDay());
		 System.out.println("time passed: " + MyMath.getMinutesInInterval());
        boolean isDay = MyMath.isDay();
		    // Meteors appear at random only when enabled, not set to appear on touch, and either
		    // it is night or they are allowed by day; at night with showMeteors on and
		    // meteorsTouch off the result is true.
		    if (!MyPreferences.showMeteors) {
		    	showMeteor = false;
		    } else if (MyPreferences.meteorsTouch){
		    	showMeteor = false;
		    } else if (isDay && MyPreferences.meteorsNight) {
		    	showMeteor = false;
		    } else if (isDay && !MyPreferences.meteorsNight) {
		    	showMeteor = true;
		    } else if (!isDay) {
		    	showMeteor = true;
		    }
		 // The gradient is rebuilt only when its type no longer matches the clock; refreshColors
		 // runs either way.
		 if (isDay && gradient.type == Constants.GRADIENT_NIGHT) {
			 gradient = new Gradient(Constants.GRADIENT_DAY, Constants.GRADIENT_DAY_SRCCOLOR,  Constants.GRADIENT_DAY_MIDCOLOR,  
			 Constants.GRADIENT_DAY_DESTCOLOR, width, height, ctx);
		     System.out.println("Created new daygradiant!");
		 } else if (!isDay && gradient.type == Constants.GRADIENT_DAY) {
			 gradient = new Gradient(Constants.GRADIENT_NIGHT, Constants.GRADIENT_NIGHT_SRCCOLOR,  Constants.GRADIENT_NIGHT_MIDCOLOR,  
						 Constants.GRADIENT_NIGHT_DESTCOLOR, width, height, ctx);
				 System.out.println("Created new nightgradient!");
		 }
		 gradient.refreshColors();
		 // Also swaps sun or moon and rebuilds the day or night effect.
		 checkCelestial();
		 
	 }
	public void createCloud() {
		System.out.println("create cloud !");
		// scale lies in [0.25, 1.0): a draw of 0.5 gives 0.625, so on a 720-pixel-wide screen the
		// cloud is 450 pixels square.
		float scale = rand.nextFloat() * 0.75f + 0.25f;
		probability /= 1.2f;
		int drawable = cloudDrawables[rand.nextInt(5)];
		synchronized (objects) {
			// cloudIndex is below 4 here, so the first free key falls in 5..8.
			int key = Constants.CLOUD;
			// Probing from CLOUD reuses keys freed by removed clouds and never overwrites a live
			// one.
			while (objects.containsKey(key))
				key++;
			objects.put(key,
					new Cloud(drawable, width * scale, width * scale, ctx));
		}
		// Counted outside the lock; onDrawFrame decrements it when the cloud is removed.
		cloudIndex++;
	}
	
	/*
	 * Make sure that correct celestial & nighteffects are drawn.
	 * This function can be called when dayNightChanges or when screen is turned on.
	 */
	private void checkCelestial() {
		synchronized (objects) {
			System.out.println("syhchronized check");
			// Removed and put back under the same lock, so a frame never sees the map without a
			// celestial; assumes initPolygons stored a Celestial under this key.
			Celestial celestial = (Celestial) objects.remove(Constants.CELESTIAL);
			// A new body is built only on a day/night mismatch; otherwise the current one keeps
			// its drawable and just gets new speed and position.
			if (MyMath.isDay() && celestial.type == Celestial.CELESTIAL_MOON) {
				celestial = new Celestial(R.drawable.sun6, width * 0.6f, width* 0.6f, ctx, Celestial.CELESTIAL_SUN);
			} else if (!MyMath.isDay() && celestial.type == Celestial.CELESTIAL_SUN) {
				celestial = new Celestial(moonphases[MyMath.getMoonPhase()], width * 0.4f, width * 0.4f, ctx, Celestial.CELESTIAL_MOON);
			} 
			celestial.refreshSpeed();
			celestial.refreshPosition();
			
			//day / night effect
			objects.remove(Constants.DAYEFFECT);
			objects.remove(Constants.NIGHTEFFECT);
			if (MyPreferences.showAnimations) {
				if (MyMath.isDay()) { //sun
					Dayeffect d = new Dayeffect(R.drawable.sunflare, width, height, ctx);
					// Centres the flare on the sun: if getWidth() and getHeight() return 720 and
					// 1280 and the sun is at (400, 900), the flare goes to (-320, 260).
					float flareX = (celestial.getX() - d.getWidth() / 2f);
					float flareY = celestial.getY() - d.getHeight() / 2f;
					d.setX(flareX);
					d.setY(flareY);
					objects.put(Constants.DAYEFFECT, d);
				} else {
					System.out.println("Created nighteffect !");
					objects.put(Constants.NIGHTEFFECT, new Nighteffect(R.drawable.nighteffect_new, width* 0.5f, width* 0.5f, ctx));
				}
			}
			objects.put(Constants.CELESTIAL, celestial);
			
		}
	}
	
	public void resetMeteor() {
		synchronized (objects) {
			// METEOR is put by initPolygons and never removed, so get does not return null here.
			objects.get(Constants.METEOR).reset();
		}
	}
	
	 public void onResume(boolean dirty) {
	    synchronized (objects) {
	      ((Foreground) objects.get(Constants.MOUNTAINS)).refresh();
	      Shape s = objects.get(Constants.STARS);
	      if (s != null) {
	        ((Sky) s).refresh();
	      }
	      if (dirty) {
	        System.out.println("dirty resume !");
	        System.out.println("DAY | NIGHT: " + MyMath.isDay() + " " + MyMath.getMinutesInInterval());
	         // Called while holding the lock; checkCelestial locks the same map again, which works
	         // because Java monitors are reentrant.
	         onUserPresent(); 
	      }
	    }
	    
	  }
}
